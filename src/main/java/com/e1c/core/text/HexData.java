/*
 * Holds hex-encoded data as two stream factories, one for the hex text and one for the bytes it
 * stands for, and opens a fresh stream from the matching one on each request. Built from text, the
 * bytes are parsed from that text and the text is kept; built from a byte source, the hex text is
 * produced from that source on each open.
 */
package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Supplier;
import com.e1c.base.text.IHexData;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.BytesToHexInputStream;
import com.e1c.core.io.CharsInputStream;
import com.e1c.core.io.HexToBytesInputStream;
import com.e1c.core.io.Io;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class HexData implements IHexData {
  protected final Supplier<InputStream> openEncodedStream;
  protected final Supplier<InputStream> openDecodedStream;
  protected final CharSequence originalHexText;

  public HexData(Supplier<InputStream> openEncodedStream,
      Supplier<InputStream> openDecodedStream) {
    // Only the text constructor keeps the text, so originalHexText returns null for instances
    // built here, including those from toText.
    this.originalHexText = null;
    this.openEncodedStream = Objects.requireNonNull(openEncodedStream);
    this.openDecodedStream = Objects.requireNonNull(openDecodedStream);
  }

  public HexData(CharSequence hexData) {
    this.originalHexText = Objects.requireNonNull(hexData);
    // The hex text is read back as UTF-8 bytes.
    this.openEncodedStream = () -> new CharsInputStream(hexData, StandardCharsets.UTF_8);
    this.openDecodedStream = () -> new HexToBytesInputStream(hexData);
  }

  public static HexData fromText(CharSequence encodedData) {
    return new HexData(encodedData);
  }

  public static HexData toText(Supplier<InputStream> openDecodedStream) {
    // Each encoded open opens a new byte stream and converts it to hex.
    return new HexData(() -> new BytesToHexInputStream(openDecodedStream.get()),
        openDecodedStream);
  }

  @Override
  public InputStream openDecodedStream() {
    try {
      return openDecodedStream.get();
    } catch (Exception e) {
      throw UncheckedError.wrapError(e);
    }
  }

  public CharSequence originalHexText() {
    return originalHexText;
  }

  @Override
  public InputStream openEncodedStream() {
    try {
      return openEncodedStream.get();
    } catch (Exception e) {
      throw UncheckedError.wrapError(e);
    }
  }

  public InputStream openBinaryData() {
    return openDecodedStream();
  }

  public BytesSegment getDecodedBytes() {
    var os = new ByteArrayOutputStreamEx();
    try (var is = openDecodedStream()) {
      Io.copyStream(is, os);
    } catch (Exception e) {
      throw UncheckedError.wrapError(e);
    }
    return os.detach();
  }
}
