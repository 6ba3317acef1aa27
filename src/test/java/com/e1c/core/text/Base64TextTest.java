/*
 * Round-trips text through Base64Text and HexData and decodes UTF-8 byte ranges with DecodedText.
 * tryDecode takes a byte offset and length and widens a cut range to whole characters. readText
 * instead skips and reads a count of characters from a stream, dropping bytes that cannot start a
 * character.
 */
package com.e1c.core.text;

import com.e1c.base.text.Base64Type;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.*;

class Base64TextTest
{
    @Test
    void base64AndHexRoundTrip() throws Exception
    {
        String text = "héllo ~?>";
        String encoded = Base64Text.encode(text, Base64Type.Base64Url);
        // The result equals the JDK URL-safe encoder's output on the UTF-8 bytes.
        assertEquals(Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)), encoded);
        assertEquals(text, Base64Text.decode(encoded, Base64Type.Base64Url));
        // ofBase64 wraps text that is already encoded and decodes it on request.
        Base64Text data = Base64Text.ofBase64(encoded, Base64Type.Base64Url);
        assertEquals(encoded, data.getEncodedText().toString());
        assertEquals(text, data.getDecodedText(StandardCharsets.UTF_8));

        // Lower-case hex digits are accepted.
        assertEquals("Hi*", new String(HexData.fromText("48692a").getDecodedBytes().getSegment(), StandardCharsets.US_ASCII));
        HexData hex = HexData.toText(() -> new ByteArrayInputStream(new byte[] {0x48, (byte) 0xFF}));
        // Hex output uses upper-case digits.
        assertEquals("48FF", new String(hex.openEncodedStream().readAllBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    void decodesByteRangeCutInsideCharacter()
    {
        // In UTF-8, é takes bytes 1 to 2, b byte 3, and € bytes 4 to 6.
        byte[] bytes = "aéb€c".getBytes(StandardCharsets.UTF_8);
        // Bytes 2 to 4 start inside é and end inside €, so decoding backs up to é's first byte and
        // drops the incomplete €.
        DecodedText cut = DecodedText.tryDecode(bytes, 2, 3, StandardCharsets.UTF_8.newDecoder());
        assertEquals("éb", cut.toString());
        assertEquals(1, cut.encodedOffset);

        // Here 1 and 3 are characters: after skipping a, it reads é, b and €.
        StringBuilder out = DecodedText.readText(new ByteArrayInputStream(bytes), new StringBuilder(), 1, 3,
            StandardCharsets.UTF_8.newDecoder());
        assertEquals("éb€", out.toString());
        byte[] withBom = "\uFEFFok".getBytes(StandardCharsets.UTF_8);
        // A leading byte order mark is not part of the result.
        assertEquals("ok", DecodedText.tryDecode(withBom, 0, withBom.length, StandardCharsets.UTF_8.newDecoder()).toString());
    }

    @Test
    void readTextAfterDroppedLeadingByteCarriesOnlyUndecodedBytes()
    {
        // 0x80 is a UTF-8 continuation byte, so it cannot start a character.
        byte[] bytes = {(byte) 0x80, 'a', 'b', 'c', 'd', 'e', 'f', 'g'};
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        StringBuilder out = new StringBuilder();
        // The reader hands over at most four bytes per call, so the text arrives across several
        // reads.
        DecodedText.readText((b, off, len) -> in.read(b, off, Math.min(len, 4)), out, 0, 7,
            StandardCharsets.UTF_8.newDecoder(), new byte[2048]);
        // The bad first byte is dropped and does not count toward the seven characters.
        assertEquals("abcdefg", out.toString());
        // The dropped byte does not count as a character either, so skipping one character skips
        // a.
        assertEquals("bcd", DecodedText.readText(new ByteArrayInputStream(bytes), new StringBuilder(), 1, 3,
            StandardCharsets.UTF_8.newDecoder()).toString());

        // Two bytes a read: a space and the first byte of a cut char come in one read.
        byte[] text = "Привет мир €5".getBytes(StandardCharsets.UTF_8);
        // Skip 5 starts reading in the middle of the first word.
        for (int skip : new int[] {0, 5}) {
            ByteArrayInputStream pairs = new ByteArrayInputStream(text);
            StringBuilder read = new StringBuilder();
            // The text has 13 characters, so the count is whatever remains after the skip.
            DecodedText.readText((b, off, len) -> pairs.read(b, off, Math.min(len, 2)), read, skip, 13 - skip,
                StandardCharsets.UTF_8.newDecoder(), new byte[64]);
            assertEquals("Привет мир €5".substring(skip), read.toString());
        }
    }
}
