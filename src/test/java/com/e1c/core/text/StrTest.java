/*
 * Covers the Str and Text helpers for splitting, trimming, joining, padding and word search,
 * SubStrLocation's mapping between absolute positions and line and column, StrReader over a
 * fragment, callback-driven regex replacement, NumBytes size formatting and parsing, and
 * termination on empty search strings.
 */
package com.e1c.core.text;

import com.e1c.base.exception.ParseException;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class StrTest
{
    @Test
    void splitsTrimsJoinsAndSearches()
    {
        // Empty pieces, including the leading and trailing ones, are dropped.
        assertEquals(List.of("a", "b"), Str.split(",a,,b,", ','));
        // Only an opening bracket at the start and a closing one at the end are removed, so the
        // trailing ( stays.
        assertEquals("a(", Str.trim("(a(", '(', ')'));
        assertEquals("x", Str.trim("  x ", Character::isWhitespace));
        assertEquals("1-2-3", Str.join("-", List.of(1, 2, 3)).toString());
        assertEquals("'q'", Str.quote("q", '\'', '\''));
        assertEquals("007", Str.padLeft("7", '0', 3));
        // cat inside concat is not a whole word, so the match is CAT at index 8.
        assertEquals(8, Text.IgnoreCase.indexOfWord("cat", "concat, CAT", 0));
        // The whole word that contains ab is returned.
        assertEquals("xabc", Text.IgnoreCase.findMatchingWord("ab", "xabc y", 0).toString());
        // The two-argument form spans the whole text from 0 to its length, and a differing type
        // makes the values unequal.
        assertEquals(new TypedText<>(null, 0, 2, "ab"), new TypedText<>(null, "ab"));
        assertNotEquals(new TypedText<>("w", "ab"), new TypedText<>("v", "ab"));
    }

    @Test
    void mapsLinesAndColumns()
    {
        String text = "one\r\ntwo\nthree";
        assertEquals(new SubStrLocation(3, 2, 11), SubStrLocation.find(text, "ree", 0));
        assertEquals(new SubStrLocation(-1, -1, -1), SubStrLocation.find(text, "four", 0));
        assertEquals(11, SubStrLocation.findAbsPos(text, 3, 2));
        assertEquals(-1, SubStrLocation.findAbsPos(text, 2, 9));
        assertEquals("wo\nth", SubStrLocation.substring(text, 2, 1, 5));
    }

    @Test
    void readsFragment() throws IOException
    {
        // The reader covers the three characters starting at index 1 of hello.
        StrReader reader = new StrReader("hello", 1, 3);
        char[] buf = new char[8];
        assertEquals(3, reader.read(buf, 0, 8));
        assertEquals("ell", new String(buf, 0, 3));
        assertEquals(-1, reader.read());
        reader.close();
        // After close, reading starts again at the start of the fragment.
        assertEquals('e', reader.read());
        assertThrows(StringIndexOutOfBoundsException.class, () -> new StrReader(""));
    }

    @Test
    void replacesMatchesThroughCallback()
    {
        Pattern digits = Pattern.compile("\\d+");
        // Returning null leaves the match at position 0 as it is.
        IReplacement doubled = (text, start, end) ->
            start == 0 ? null : String.valueOf(2 * Integer.parseInt(text.subSequence(start, end).toString()));
        // 1 is kept, while 2 and 3 are doubled to 4 and 6.
        assertEquals("1 a4 b6", Regexes.replaceAll(digits, "1 a2 b3", doubled));
        assertEquals(List.of("2", "3"), Regexes.collectAllMatches("a2 b3", digits));
        // Compiled patterns are cached, so the same text gives the same instance.
        assertSame(Regexes.getPattern("x+"), Regexes.getPattern("x+"));
    }

    @Test
    void formatsAndParsesByteSizes() throws ParseException
    {
        assertEquals("1.5 Mb", NumBytes.format(NumBytes.Mb * 3 / 2, " ", Locale.ROOT));
        // 1024 prints as a plain number with no unit.
        assertEquals("1024", NumBytes.format(1024));
        assertEquals(NumBytes.Mb * 3 / 2, NumBytes.parse("1.5 Mb"));
        // k counts as 1024, and the sign is allowed.
        assertEquals(-2048, NumBytes.parse("-2k"));
        assertEquals(10, NumBytes.parse("10 b"));
        // A decimal point with no digits after it is rejected.
        assertThrows(ParseException.class, () -> NumBytes.parse("1.k"));
        assertThrows(ParseException.class, () -> NumBytes.parse("5x"));
        // A value too large for a long fails with an arithmetic overflow, not a parse error.
        assertThrows(ArithmeticException.class, () -> NumBytes.parse("9999999999T"));
    }

    @Test
    void emptySearchEnds()
    {
        Duration limit = Duration.ofSeconds(5);
        // The timeout turns a hang into a failure, and an empty search string must return the
        // input unchanged.
        assertEquals("abc", assertTimeoutPreemptively(limit, () -> Str.replaceAll("abc", "", "x")));
        assertEquals(-1, assertTimeoutPreemptively(limit, () -> Text.IgnoreCase.indexOfWord("", "ab cd", 0)));
    }
}
