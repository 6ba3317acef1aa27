/*
 * Checks the enumeration helpers: sources from arrays, ranges, lists and chars, joining, skipping,
 * taking, batching, single-item access, and the props a concatenation reports.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IEnumerationProps;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import static org.junit.jupiter.api.Assertions.*;

class EnTest
{
    @Test
    void buildConcatSkipTakeAndBatch()
    {
        // The tests bear out fromRange as start, step and count: fromRange(3, 1, 3) gives 3, 4, 5,
        // so five items are known in all.
        EnumConcatenated<Integer> all = new EnumConcatenated<>(En.fromArray(1, 2), En.fromRange(3, 1, 3));
        assertEquals(5, all.asKnownSize().knownSize());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), En.toList(all));

        // Skips 1 and 2 of 1 to 6, then takes 3 and 4.
        assertEquals(Arrays.asList(3, 4), En.toList(new EnumSkipTake<>(En.fromRange(1, 1, 6), 2, 2)));
        assertEquals(Arrays.asList('a', 'b'), En.toList(En.fromChars("ab")));
        // Three items in batches of 2 leave a last batch of one.
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3)),
            En.toList(En.splitToBatches(En.fromRange(1, 1, 3), 2)));
    }

    @Test
    void firstLastSingleOnEmptyAndMany()
    {
        List<Integer> none = Collections.emptyList();
        // first on an empty list throws, while lastOrDefault falls back to the given 7.
        assertThrows(IndexOutOfBoundsException.class, () -> new OneList<>(none).first());
        assertEquals(7, new OneList<>(none).lastOrDefault(7));
        // single needs exactly one item, so two items throw, while last still gives 2.
        assertThrows(IndexOutOfBoundsException.class, () -> OneEn.of(En.fromArray(1, 2)).single());
        assertEquals(2, OneEn.of(En.fromArray(1, 2)).last());
        assertEquals(9, new OneArray<>(new Integer[] { 9 }).single());
        assertThrows(NoSuchElementException.class, () -> En.empty().nextElement());
    }

    @Test
    void propsOfAnEnumerationThatIsItsOwnProps()
    {
        IEnumerationProps<Integer> props = EnumerationProps.of(En.fromRange(1, 2, 4));
        assertEquals(1, props.asKnownMinMax().getMin());
        assertEquals(7, props.asKnownMinMax().getMax());
    }

    @Test
    void skipOnAFreshConcatenation() throws Exception
    {
        Enumeration<Integer> cat = En.concat(En.fromArray(1, 2), En.fromList(List.of(3)), En.fromRange(4, 1, 2));
        // Skipping two passes the whole array part, so the next item is the list's 3.
        assertTrue(((IEnumerationProps<?>) cat).asCanSkip().skip(2));
        assertTrue(cat.hasMoreElements());
        assertEquals(3, cat.nextElement());
    }

    @Test
    void sizeOfAConcatenationWithAnInfinitePart()
    {
        // fromRange without a count never ends, so the concatenation reports no known or maximum
        // size and offers no skip.
        EnumConcatenated<Integer> cat = new EnumConcatenated<>(En.fromArray(1, 2), En.fromRange(3, 1));
        assertTrue(cat.isInfinityItems());
        assertNull(cat.asKnownSize());
        assertNull(cat.asMaxSize());
        assertNull(cat.asCanSkip());
    }
}
