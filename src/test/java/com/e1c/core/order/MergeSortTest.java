/*
 * Merges two lists that are already ordered, both into a list at once and through an iterator that
 * pulls one element at a time, and checks that both give the same order.
 */
package com.e1c.core.order;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MergeSortTest
{
    /**
     * Only the first character is compared, so c1 and c2 tie and show which input goes first on
     * equal keys.
     */
    private static final Comparator<String> BY_FIRST_CHAR = Comparator.comparing(s -> s.charAt(0));

    @Test
    void mergesOrderedInputsEagerlyAndLazily()
    {
        List<String> left = Arrays.asList("a1", "c1", "e1");
        List<String> right = Arrays.asList("b2", "c2");
        // On the tie, c2 from the right-hand list comes before c1 from the left-hand list.
        List<String> expected = Arrays.asList("a1", "b2", "c2", "c1", "e1");
        assertEquals(expected, MergeSort.sort(left, right, BY_FIRST_CHAR));

        List<String> lazy = new ArrayList<>();
        MergeSort.lazySort(left, right, BY_FIRST_CHAR).forEach(lazy::add);
        assertEquals(expected, lazy);

        // With one input empty, the iterator returns the other input unchanged.
        Iterator<String> oneEmpty = MergeSort.lazySort(left.iterator(), new ArrayList<String>().iterator(), BY_FIRST_CHAR);
        List<String> rest = new ArrayList<>();
        oneEmpty.forEachRemaining(rest::add);
        assertEquals(left, rest);
    }
}
