/*
 * Encodes text as UTF-8 bytes and decodes them back.
 */
package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.text.IStrEncoder;

import java.nio.charset.StandardCharsets;

/**
 * Each direction uses the JDK's UTF-8 charset, which replaces malformed or unmappable input
 * instead of rejecting it.
 */
public class StrEncoderUtf8 implements IStrEncoder {
    @Override
    public BytesSegment strEncode(String str) {
        return BytesSegment.of(str.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String strDecode(BytesSegment bytes) {
        // Only length bytes from offset are decoded, so a segment that views part of a larger
        // array yields just its slice.
        return new String(bytes.array, bytes.offset, bytes.length, StandardCharsets.UTF_8);
    }
}
