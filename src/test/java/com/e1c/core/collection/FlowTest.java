/*
 * Checks Flow pipelines and the IReduce that consumes them. A flow such as filter then map can be
 * reduced again and again, each time over the whole source, while one IReduce is spent after a
 * single terminal call. Slicing, appending, empty input, min/max and pulling elements with
 * nextElement are covered too.
 */
package com.e1c.core.collection;

import com.e1c.base.MinMax;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IFlow;
import com.e1c.base.collection.IReduce;
import com.e1c.base.exception.ObjectClosedException;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FlowTest
{
    @Test
    void pipelineIsLazyRepeatableAndReduces()
    {
        // The evens 2, 4, 6 become 20, 40, 60, and each of the three reductions below sees all of
        // them.
        IFlow<Integer> evensTimesTen = Flow.of(1, 2, 3, 4, 5, 6).filter(x -> x % 2 == 0).map(x -> x * 10);
        assertEquals(Arrays.asList(20, 40, 60), evensTimesTen.reduce().toList());
        assertEquals(3, evensTimesTen.reduce().count());
        // 20 + 40 + 60 = 120, summed from the seed 0.
        assertEquals(120, evensTimesTen.reduce().toSum(0, (sum, x) -> sum + x));

        MinMax<Integer> mm = Flow.of(4, 9, 1).reduce().toMinMax(Comparator.naturalOrder());
        assertEquals(1, mm.min);
        assertEquals(9, mm.max);

        Map<Boolean, List<Integer>> byOdd = Flow.of(1, 2, 3).reduce().groupBy(x -> x % 2 == 1);
        assertEquals(Arrays.asList(1, 3), byOdd.get(true));
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3)),
            Flow.of(1, 2, 3).splitToBatches(2).reduce().toList());
        assertEquals(Arrays.asList(1, 1, 2, 2), Flow.of(1, 2).flatMap(x -> Flow.of(x, x)).reduce().toList());
    }

    @Test
    void skipTakeAppendAndEmpty()
    {
        assertEquals(Arrays.asList(2, 3), Flow.of(1, 2, 3, 4).skip(1).take(2).reduce().toList());
        // takeWhile stops at the first 3, so the trailing 1 is dropped even though it passes the
        // test.
        assertEquals(Arrays.asList(1, 2), Flow.of(1, 2, 3, 1).takeWhile(x -> x < 3).reduce().toList());
        assertEquals(Arrays.asList(1, 2, 3), Flow.of(1).append(Flow.of(2, 3)).reduce().toList());
        assertEquals(0, Flow.empty().reduce().count());
        assertNull(Flow.<Integer>empty().reduce().toMinMax(Comparator.naturalOrder()).min);
        // Without a comparator, toMinMax throws for this plain source, unlike the range source in
        // the next test.
        assertThrows(IllegalArgumentException.class, () -> Flow.of(1).reduce().toMinMax());
        assertThrows(IndexOutOfBoundsException.class, () -> Flow.empty().reduce().toOne().first());

        IReduce<Integer> once = Flow.of(1, 2).reduce();
        once.count();
        // The first count spent this IReduce, so a second terminal call is refused.
        assertThrows(ObjectClosedException.class, once::count);
    }

    @Test
    void minMaxOfAnOrderedSource()
    {
        // The lambda makes a new enumeration on each call, so one range serves both flows below.
        Enumerable<Integer> range = () -> En.fromRange(5, 2);
        MinMax<Integer> three = Flow.of(range).take(3).reduce().toMinMax();
        assertEquals(5, three.min);
        assertEquals(9, three.max);
        MinMax<Integer> one = Flow.of(range).take(1).reduce().toMinMax();
        assertEquals(5, one.min);
        assertEquals(5, one.max);
        assertEquals(4, Flow.of(1, 2).append(Flow.of(3, 4)).reduce().toOne().last());
    }

    @Test
    void nextElementWithoutHasMoreElements()
    {
        IReduce<Integer> taken = Flow.of(1, 2, 3).takeWhile(x -> x < 3).reduce();
        assertEquals(1, taken.nextElement());
        assertEquals(2, taken.nextElement());
        IReduce<Integer> flat = Flow.of(1, 2).flatMap(x -> Flow.of(x, x * 10)).reduce();
        assertEquals(Arrays.asList(1, 10, 2, 20),
            Arrays.asList(flat.nextElement(), flat.nextElement(), flat.nextElement(), flat.nextElement()));
        assertEquals(2, Flow.of(1, 2, 3).skip(1).reduce().nextElement());
    }
}
