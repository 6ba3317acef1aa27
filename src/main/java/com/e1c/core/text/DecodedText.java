/*
 * Decodes bytes into chars with a CharsetDecoder while tolerating a start or end that cuts through
 * a multi-byte character, and reads a given char range from a byte stream. tryDecode makes an
 * instance recording the decoded chars and which bytes produced them. readText calls it repeatedly
 * on one shared byte buffer, carrying bytes left undecoded at the buffer's end to the start of the
 * next read. toString turns a result into a String, dropping one leading byte order mark.
 */
package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.io.BaseReader;
import com.e1c.base.text.CharArrayTest;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public class DecodedText {

  public boolean isEmpty() {
    return decodedLength == 0;
  }

  /**
   * Filled by tryDecode: decodedBuffer holds decodedLength valid chars, and encodedOffset with
   * encodedLength mark the bytes of encodedBytes those chars came from.
   */
  public char[] decodedBuffer;
  public int decodedLength;
  public byte[] encodedBytes;
  public int encodedOffset;
  public int encodedLength;

  @Override
  public String toString() {
    // Only the first char is checked, so a single BOM is dropped; chars FEFF, 'a' give "a".
    if (decodedLength > 0 && isBom(decodedBuffer[0]))
      return new String(decodedBuffer, 1, decodedLength - 1);

    return new String(decodedBuffer, 0, decodedLength);
  }

  public static boolean isBom(char c) {
    switch (c) {
    case 0xFEFF: // Byte Order Mark
    case 0xFFFE: // Reverse Byte Order Mark
      return true;
    }
    return false;
  }

  public static StringBuilder readText(InputStream is, StringBuilder out, int charsOffset, int countChars,
      CharsetDecoder decoder) {
    // A new 2048-byte scratch buffer is used per call; out is returned for chaining.
    byte[] buffer = new byte[2048];
    readText(is::read, out, charsOffset, countChars, decoder, buffer);
    return out;
  }

  public static int readText(BaseReader is, StringBuilder out, int charsOffset, int countChars,
      CharsetDecoder decoder, byte[] buffer) {
    int bufOffset = 0; // Count of undecoded bytes kept at the buffer start.

    // Reads are capped at chars still needed times the charset's maximum bytes per char, so little
    // past the wanted range is consumed; UTF-8 gives 3, so skipping 10 chars reads at most 30
    // bytes.
    int bytesPerChar = Math.round(decoder.charset().newEncoder().maxBytesPerChar());

    // Skip charsOffset chars.
    while (charsOffset > 0) {
      int bufLength = buffer.length - bufOffset;
      bufLength = Math.min(bufLength, charsOffset * bytesPerChar);

      int nRead;
      try {
        nRead = is.read(buffer, bufOffset, bufLength);
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
      // The stream ended while skipping: nothing is appended and the carried byte count is
      // returned.
      if (nRead <= 0)
        return bufOffset;
      bufLength = nRead + bufOffset;

      // Decode as much of the buffer as possible.
      DecodedText text = tryDecode(buffer, 0, bufLength, decoder);
      // Skip readed char's.
      int decodedOffset = Math.min(text.decodedLength, charsOffset);
      charsOffset -= decodedOffset;
      int copyLen = text.decodedLength - decodedOffset;

      // Bytes tryDecode did not consume, such as the first byte of a cut multi-byte char, move to
      // the buffer start so the next read can complete them.
      int encodedEnd = text.encodedOffset + text.encodedLength;
      if (encodedEnd < bufLength) {
        bufOffset = bufLength - encodedEnd;
        System.arraycopy(buffer, encodedEnd, buffer, 0, bufOffset);
      } else {
        bufOffset = 0;
      }

      // Chars decoded past the skip point are the first part of the result, so skipping is over
      // and the decode loop reads the rest.
      if (copyLen > 0) {
        // Add sub decoded chars to result.
        copyLen = Math.min(countChars, copyLen);
        out.append(text.decodedBuffer, decodedOffset, copyLen);
        countChars -= copyLen;
        break;
      }
    }

    // Decode countChars chars.
    while (countChars > 0) {
      int bufLength = buffer.length - bufOffset;
      bufLength = Math.min(bufLength, countChars * bytesPerChar);

      int nRead;
      try {
        nRead = is.read(buffer, bufOffset, bufLength);
      } catch (IOException e) {
        throw UncheckedError.wrapError(e);
      }
      // End of stream stops decoding with fewer chars than asked for.
      if (nRead <= 0)
        break;
      bufLength = nRead + bufOffset;

      // Decode as much of the buffer as possible.
      DecodedText text = tryDecode(buffer, 0, bufLength, decoder);
      // Add sub decoded chars to result.
      int len = Math.min(countChars, text.decodedLength);
      out.append(text.decodedBuffer, 0, len);
      countChars -= len;

      int encodedEnd = text.encodedOffset + text.encodedLength;
      if (encodedEnd < bufLength) {
        bufOffset = bufLength - encodedEnd;
        // Copy bytes that not decoded, to begin of buffer.
        System.arraycopy(buffer, encodedEnd, buffer, 0, bufOffset);
      } else {
        bufOffset = 0;
      }

      if (countChars == 0)
        break;
    }

    // The returned count tells a caller reusing the buffer how many leftover bytes sit at its
    // start.
    return bufOffset;
  }

  public static DecodedText tryDecode(CharsetDecoder decoder, BytesSegment segment) {
    return tryDecode(segment.array, segment.offset, segment.length, decoder, null);
  }

  public static DecodedText tryDecode(byte[] bytes, int offset, int length, CharsetDecoder decoder) {
    return tryDecode(bytes, offset, length, decoder, null);
  }

  public static DecodedText tryDecode(byte[] bytes, int offset, int length, CharsetDecoder decoder,
      CharArrayTest isTextOk) {

    // Sized for the worst case plus one; 10 bytes at UTF-8's one char per byte give 11 chars.
    char[] ca = new char[(int)(length * decoder.maxCharsPerByte()) + 1];
    DecodedText results = new DecodedText();
    results.decodedBuffer = ca;
    results.decodedLength = 0;
    results.encodedBytes = bytes;
    results.encodedOffset = offset;
    results.encodedLength = 0;

    if (ca.length == 0) {
      return results;
    }

    // reset clears state left by earlier decodes with the same decoder; each retry below resets
    // for the same reason.
    decoder.reset();

    ByteBuffer bb = ByteBuffer.wrap(bytes, offset, length);
    CharBuffer cb = CharBuffer.wrap(ca);
    // The input is never taken as final, also when it is shorter than one char: a trailing partial
    // char stays unconsumed, so encodedLength can be smaller than length.
    CoderResult cr = decoder.decode(bb, cb, false);
    boolean ok = !cr.isError();
    // isTextOk can reject an error-free decode, which then goes to the retries as well.
    if (ok && isTextOk != null)
      ok = isTextOk.test(cb.array(), 0, cb.position());

    if (ok) {
      results.decodedLength = cb.position();
      results.encodedLength = bb.position() - offset;
      return results;
    }

    CharsetEncoder encoder = decoder.charset().newEncoder();
    int bytesPerChar = Math.round(encoder.maxBytesPerChar());

    // try to find text chars:
    final int maxBomLen = 2; // Max length of BOM.
    // First retry moves the start back one byte at a time, up to max(2, bytes per char) bytes but
    // never before index 0, which helps when offset falls inside a char; UTF-8 with offset 1
    // allows one retry from 0 with length plus one. readText passes offset 0, so this step does
    // nothing there.
    int back = Math.min(Math.max(maxBomLen, bytesPerChar), offset);

    int newOffset = offset;
    int newLength = length;

    while (back > 0) {
      back--;
      if (--newOffset < 0)
        return results;
      newLength++;

      decoder.reset();

      bb = ByteBuffer.wrap(bytes, newOffset, newLength);
      cb = CharBuffer.wrap(ca);
      cr = decoder.decode(bb, cb, false);
      ok = !cr.isError();
      if (ok && isTextOk != null)
        ok = isTextOk.test(cb.array(), 0, cb.position());

      if (ok) {
        results.decodedLength = cb.position();
        results.encodedOffset = newOffset;
        results.encodedLength = bb.position() - newOffset;
        return results;
      }
    }

    // Second retry drops up to max(2, bytes per char) leading bytes; with UTF-8 and 10 bytes it
    // starts at offset+1..offset+3 with lengths 9, 8, 7.
    int furth = Math.min(Math.max(maxBomLen, bytesPerChar), length);

    newOffset = offset;
    newLength = length;

    while (furth > 0) {
      furth--;
      newOffset++;
      if (--newLength <= 0)
        return results;

      decoder.reset();

      bb = ByteBuffer.wrap(bytes, newOffset, newLength);
      cb = CharBuffer.wrap(ca);
      cr = decoder.decode(bb, cb, false);

      ok = !cr.isError();
      if (ok && isTextOk != null)
        ok = isTextOk.test(cb.array(), 0, cb.position());

      if (ok) {
        results.decodedLength = cb.position();
        results.encodedOffset = newOffset;
        results.encodedLength = bb.position() - newOffset;
        return results;
      }
    }

    // No attempt succeeded: decodedLength and encodedLength stay 0.
    return results;
  }
}
