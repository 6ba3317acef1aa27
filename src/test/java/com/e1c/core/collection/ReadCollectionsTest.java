/*
 * Exercises the read-only list, map and set wrappers and the LineList, MapTools and ArrayTools
 * helpers, including how they treat null arrays, clipped ranges and indexes past the end.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadList;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ReadCollectionsTest
{
    @Test
    void readOnlyViewsAndHelpers()
    {
        IReadList<String> list = ReadList.of("a", "b", "c");
        assertEquals("b", list.get(1));
        // The second argument is a count, so this takes two items starting at index 1.
        assertEquals(Arrays.asList("b", "c"), En.toList(list.subList(1, 2).getEnumeration()));
        assertEquals("C", MappedReadList.of(list, String::toUpperCase).get(2));
        // The range of 5 items from index 1 is cut at the array's end, which leaves only "d".
        assertEquals(Arrays.asList("d"), En.toList(ReadList.of(new String[] { "c", "d" }, 1, 5).getEnumeration()));

        Map<String, Integer> m = new HashMap<>();
        m.put("a", 1);
        assertEquals(1, ReadMap.of(m).get("a"));
        assertTrue(ReadSet.of("x", "y").containsAll(Arrays.asList("y", "x")));

        LineList<Integer> lines = new LineList<>(Arrays.asList(1, 2, 3, 4));
        // filter removes the odd items from lines itself and returns 2 here.
        assertEquals(2, lines.filter(x -> x % 2 == 0));
        assertEquals(Arrays.asList(2, 4), lines);
        assertEquals(Arrays.asList("2", "4"), lines.map(String::valueOf));

        Map<String, Integer> right = new HashMap<>(m);
        right.put("b", 2);
        // Only the entry that is present in right alone is reported.
        assertEquals(Map.of("b", 2), MapTools.diffRight(m, right));
        assertArrayEquals(new int[] { 1, 2, 3 }, ArrayTools.concat(1, new int[] { 2, 3 }));
        assertEquals(1, ArrayTools.firstIndexOf(new String[] { "a", "b" }, "b"::equals));
    }

    @Test
    void emptyAndOutOfRange()
    {
        // A null array gives an empty list rather than an exception.
        assertTrue(ReadList.of((Object[]) null).isEmpty());
        assertThrows(IndexOutOfBoundsException.class, () -> ReadList.of("a").get(3));
        assertThrows(IndexOutOfBoundsException.class, () -> ReadList.empty().first());
        assertEquals(-1, ArrayTools.firstIndexOf(new String[] { "a" }, "z"::equals));
    }
}
