/*
 * Exercises the test helpers: Check assertions with messages that point to the first difference,
 * TestCase objects built fluently and run singly or in a list, TestTools timing and data
 * generators, and TestEquals deep comparison. TestEquals returns null for equal values and
 * otherwise a result whose msg gives the path to the mismatch.
 */
package com.e1c.core.tests;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

class TestHelpersTest
{
    /**
     * Binds TestCase to String input and Integer result, and passes itself as the third argument
     * so the fluent setters return LenCase.
     */
    static class LenCase extends TestCase<String, Integer, LenCase> { }

    @Test
    void checksPassOnMatchAndReportTheDifference()
    {
        Check.equals(Arrays.asList(1, 2), Arrays.asList(1, 2));
        Check.arrayEquals(new int[] {1, 2}, new int[] {1, 2});
        Check.catchException(IOException.class, () -> { throw new IOException("x"); });

        AssertionError e = assertThrows(AssertionError.class, () -> Check.equals(Arrays.asList(1, 2), Arrays.asList(1, 3)));
        // The message gives the list index and both differing values.
        assertTrue(e.getMessage().contains("[1]: '2' != '3'"), e.getMessage());
        AssertionError t = assertThrows(AssertionError.class, () -> Check.textEquals("abc", "abd"));
        // "abc" and "abd" first differ at index 2.
        assertTrue(t.getMessage().contains("Texts differ at 2"), t.getMessage());
        // Check.catchException fails both when nothing is thrown and when a different exception
        // type is thrown.
        assertThrows(AssertionError.class, () -> Check.catchException(IOException.class, () -> { }));
        assertThrows(AssertionError.class, () -> Check.catchException(IOException.class, () -> { throw new IllegalStateException(); }));
    }

    @Test
    void fluentTestCasesRunCompareAndInvert() throws Exception
    {
        List<TestCase> tests = new ArrayList<>();
        new LenCase().id("len").data("abc").test(c -> c.data.length()).etalon(3).addToList(tests);
        // notEquals inverts the check, so length 2 against an expected 3 passes.
        new LenCase().id("diff").data("ab").test(c -> c.data.length()).etalon(3).notEquals().addToList(tests);
        TestCase.runAllTests(tests);
        assertEquals(Arrays.asList(3), tests.get(0).results);
        // After a run, results holds the test's output and timeSpan is set.
        assertNotNull(tests.get(0).timeSpan);

        AssertionError e = assertThrows(AssertionError.class,
            () -> new LenCase().id("bad").data("x").test(c -> c.data.length()).etalon(2).run());
        assertTrue(e.getMessage().contains("'1' != '2'"), e.getMessage());

        // With rethrowError(false), run stores the error in occurredError instead of throwing.
        LenCase quiet = new LenCase().id("err").rethrowError(false).test(c -> { throw new IllegalStateException("boom"); });
        quiet.run();
        assertInstanceOf(IllegalStateException.class, quiet.occurredError);
    }

    @Test
    void timingAndTestData() throws Exception
    {
        int[] runs = {0};
        assertTrue(TestTools.calcAverageTimeNanos(3, () -> runs[0]++) >= 0);
        assertEquals(3, runs[0]);
        // runs goes from 3 to 7, so each of the two actions ran twice.
        assertTrue(TestTools.warmUp(2, () -> runs[0]++, () -> runs[0]++).toNanos() >= 0);
        assertEquals(7, runs[0]);

        // Only indexes 1 and 2 of the four bytes change, and they receive 0x80 and 0x81.
        assertArrayEquals(new byte[] {0, (byte)0x80, (byte)0x81, 0}, TestTools.fillBytes(new byte[4], 1, 3));
        // The int 255 becomes the byte 0xFF.
        assertArrayEquals(new byte[] {1, (byte)255}, TestTools.newStream(1, 255).readAllBytes());
        String s = TestTools.generateRandomAsciiString(50);
        assertEquals(50, s.length());
        // Every character falls in the range 1 to 127.
        assertTrue(s.chars().allMatch(ch -> ch >= 1 && ch < 128));
        // The same seed yields the same list.
        assertEquals(TestTools.makeRandomInts(new Random(7), 4), TestTools.makeRandomInts(new Random(7), 4));
    }

    @Test
    void deepComparisonRules()
    {
        // Nested lists and int arrays are compared element by element, and equal input gives null.
        assertNull(TestEquals.deepEquals(new Object[] {Arrays.asList(1, new int[] {2, 3}), null}, new Object[] {Arrays.asList(1, new int[] {2, 3}), null}));
        // Each nesting level adds its index to the path in front of the differing values.
        assertEquals("[0]: [1]: [1]: '3' != '4'",
            TestEquals.deepEquals(Arrays.asList(Arrays.asList(1, new int[] {2, 3})), Arrays.asList(Arrays.asList(1, new int[] {2, 4}))).msg);
        assertEquals("[1]: 'null' != 'x'", TestEquals.deepEquals(Arrays.asList("a", null), Arrays.asList("a", "x")).msg);
        assertEquals("Array lengths differ: 1 != 2", TestEquals.deepEquals(new long[] {1}, new long[] {1, 2}).msg);
        assertEquals("Item counts differ: the first ends at 1", TestEquals.deepEquals(List.of(1), List.of(1, 2)).msg);
        // Sets compare by content, regardless of order or implementation, as do maps below.
        assertNull(TestEquals.deepEquals(java.util.Set.of(1, 2, 3), new java.util.TreeSet<>(List.of(3, 2, 1))));
        assertNull(TestEquals.deepEquals(java.util.Map.of("k", List.of(1)), new java.util.HashMap<>(java.util.Map.of("k", List.of(1)))));
        assertNotNull(TestEquals.deepEquals(java.util.Map.of("k", 1), java.util.Map.of("k", 2)));
        // The byte index in the message counts from 0.
        assertEquals("Streams differ at byte 1: 2 != 3", TestEquals.streamEquals(TestTools.newStream(1, 2), TestTools.newStream(1, 3)).msg);
    }
}
