/*
 * Holds Base64 content as two stream factories, one opening the encoded text and one the raw
 * bytes. Each factory method is given one of them and derives the other by wrapping it in a
 * java.util.Base64 encoder or decoder for the chosen Base64Type. Every open call invokes its
 * supplier again, so the content can be read repeatedly, and the text and byte getters read a
 * fresh stream to its end each time. The static encode and decode helpers build an instance on the
 * fly for one-shot conversions.
 */
package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Supplier;
import com.e1c.base.text.Base64Type;
import com.e1c.base.text.IBase64Data;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.CharsInputStream;
import com.e1c.core.io.Io;
import com.e1c.core.io.OutputEncoderAsInputStream;
import com.e1c.meta.IsFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

public class Base64Text implements IBase64Data {
  /**
   * Invoked on every openEncodedStream call; the caller closes each stream it gets.
   */
  protected Supplier<InputStream> openEncodedStream;
  protected Supplier<InputStream> openDecodedStream;

  protected final Base64Type type;

  public Base64Text(Supplier<InputStream> openEncodedStream,
      Supplier<InputStream> openDecodedStream,
      Base64Type type) {
    this.openEncodedStream = Objects.requireNonNull(openEncodedStream);
    this.openDecodedStream = Objects.requireNonNull(openDecodedStream);
    this.type = Objects.requireNonNull(type);
  }

  public static Base64Text ofBase64(Supplier<InputStream> openEncodedStream, Base64Type type) {
    // The decoded side opens a new encoded stream and wraps it in the type's decoder, so the
    // encoded source is read once per decoded open.
    return new Base64Text(openEncodedStream,
        () -> decode(openEncodedStream.get(), type),
        type);
  }

  @IsFactory
  public static Base64Text ofBase64(CharSequence base64, Base64Type type) {
    // The characters are read as US-ASCII bytes, the only characters Base64 text uses.
    return ofBase64(() -> new CharsInputStream(base64, StandardCharsets.US_ASCII), type);
  }

  @IsFactory
  public static Base64Text ofSourceData(Supplier<InputStream> openDecodedStream, Base64Type type) {
    // Mirror of ofBase64: the encoded side wraps a fresh source stream in the type's encoder on
    // each open.
    return new Base64Text(() -> encode(openDecodedStream.get(), type),
        openDecodedStream,
        type);
  }

  @IsFactory
  public static Base64Text ofSourceData(CharSequence decodedData, Charset charset, Base64Type type) {
    return ofSourceData(
        () -> new CharsInputStream(decodedData, charset),
        type);
  }

  @IsFactory
  public static Base64Text ofSourceData(CharSequence decodedData, Base64Type type) {
    // Text is turned into UTF-8 bytes before encoding.
    return ofSourceData(decodedData, StandardCharsets.UTF_8, type);
  }

  // IBase64Data
  @Override
  public InputStream openDecodedStream() {
    try {
      return this.openDecodedStream.get();
    } catch (Exception e) {
      // Any failure from the supplier, checked or not, is rethrown through
      // UncheckedError.wrapError.
      throw UncheckedError.wrapError(e);
    }
  }

  @Override
  public InputStream openEncodedStream() {
    try {
      return this.openEncodedStream.get();
    } catch (Exception e) {
      throw UncheckedError.wrapError(e);
    }
  }

  public StringBuilder getEncodedText() {
    try (var is = openEncodedStream()) {
      // Reads the whole encoded stream; try-with-resources closes it even when reading fails.
      return Io.readAllText(is, StandardCharsets.US_ASCII);
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }

  public BytesSegment getDecodedBytes() {
    var os = new ByteArrayOutputStreamEx();
    try (var is = openDecodedStream()) {
      Io.copyStream(is, os);
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
    // The segment exposes array, offset and length, which getDecodedText uses to bound the data.
    return os.detach();
  }

  public final String getDecodedText(Charset charset) {
    var data = getDecodedBytes();
    return new String(data.array, data.offset, data.length, charset);
  }

  public final Base64Type getType() {
    return this.type;
  }

  public final InputStream openBinaryData() {
    return openDecodedStream();
  }

  public static InputStream encode(InputStream sourceData, Base64Type type) {
    // OutputEncoderAsInputStream gets the source and a function that wraps an output stream in the
    // type's Base64 encoder, and its result serves as the encoded stream.
    return new OutputEncoderAsInputStream(sourceData,
        (OutputStream outStream) -> getEncoder(type).wrap(outStream));
  }

  public static Base64.Encoder getEncoder(Base64Type type) {
    // Base64Url selects the URL-safe alphabet; Base64Mime and any other type use the MIME encoder,
    // which splits output into lines of 76 chars separated by CRLF.
    switch (type) {
    case Base64Mime:
      return Base64.getMimeEncoder();
    case Base64Url:
      return Base64.getUrlEncoder();
    default:
    }
    return Base64.getMimeEncoder();
  }

  public static Base64.Decoder getDecoder(Base64Type type) {
    // Same mapping as getEncoder, so text encoded with a type decodes with that type; the MIME
    // decoder ignores characters outside the Base64 alphabet.
    switch (type) {
    case Base64Mime:
      return Base64.getMimeDecoder();
    case Base64Url:
      return Base64.getUrlDecoder();
    default:
    }
    return Base64.getMimeDecoder();
  }

  public static String encode(String sourceText, Base64Type type) {
    return ofSourceData(sourceText, type).getEncodedText().toString();
  }

  public static InputStream decode(InputStream base64Data, Base64Type type) {
    return getDecoder(type).wrap(base64Data);
  }

  public static String decode(String base64, Base64Type type) {
    // The decoded bytes are read as UTF-8.
    return decode(base64, StandardCharsets.UTF_8, type);
  }

  public static String decode(String base64, Charset charset, Base64Type type) {
    BytesSegment data = ofBase64(base64, type).getDecodedBytes();
    return new String(data.array, data.offset, data.length, charset);
  }

  @Override
  public String toString() {
    // Encodes the whole content on every call, which can be costly for large data.
    return getEncodedText().toString();
  }
}
