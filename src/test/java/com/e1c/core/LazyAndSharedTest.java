/*
 * Checks the holders of lazily made, single and shared values, and the helpers that close or run
 * several items. Both tests follow state through counters that the lambdas increment.
 */
package com.e1c.core;

import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.funcs.Act;
import org.junit.jupiter.api.Test;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class LazyAndSharedTest
{
    @Test
    void createOnFirstUseShareAndClose()
    {
        AtomicInteger created = new AtomicInteger();
        // The counter shows the factory ran once, since both gets return v1.
        Lazy<String> lazy = Lazy.of(() -> "v" + created.incrementAndGet());
        assertFalse(lazy.isCreated());
        assertEquals("v1", lazy.get());
        assertEquals("v1", lazy.get());

        Singleton<String> single = new Singleton<>();
        // isNew is true only for the call that stored a; later factories are ignored and a is
        // kept.
        assertTrue(single.getOrCreate(() -> "a").isNew);
        assertFalse(single.getOrCreate(() -> "b").isNew);
        assertEquals("a", single.get(() -> "c"));

        AtomicInteger closed = new AtomicInteger();
        SharedRef<String> ref = SharedRef.of("file", s -> closed.incrementAndGet());
        // Sharing raises the count to 2; the close action runs only when the last holder closes,
        // and after that sharing fails.
        SharedRef<String> second = ref.share();
        assertEquals(2, ref.refsCount());
        ref.close();
        assertEquals(0, closed.get());
        second.close();
        assertEquals(1, closed.get());
        assertThrows(ObjectClosedException.class, second::share);
        assertNull(second.tryShare());

        assertEquals(3, Maybe.of("abc", String::length));
        // A null input gives null, while a value is mapped, abc to 3.
        assertNull(Maybe.of((String) null, String::length));
    }

    @Test
    void closedValuesAndGroupedFailures()
    {
        SingleLazy<String> once = SingleLazy.of(() -> "x");
        assertEquals("x", once.get());
        once.close();
        assertThrows(ObjectClosedException.class, once::get);

        SingleLazy<String> ready = SingleLazy.of("y");
        assertFalse(ready.isClosed());
        ready.checkClosed();
        assertEquals("y", ready.get());
        ready.close();
        assertTrue(ready.isClosed());
        assertThrows(ObjectClosedException.class, ready::get);

        AtomicInteger closed = new AtomicInteger();
        Closeable ok = closed::incrementAndGet;
        Closeable bad = () -> { throw new java.io.IOException("broken"); };
        // Both ok entries are closed around the failing one, whose IOException is gathered as the
        // single suppressed exception.
        AggregateException ex = assertThrows(AggregateException.class, () -> Close.closeAll(ok, "text", null, bad, ok));
        assertEquals(2, closed.get());
        assertEquals(1, ex.getSuppressed().length);

        AtomicInteger ran = new AtomicInteger();
        Act fail = () -> { throw new IllegalStateException("second"); };
        // ran reaching 2 shows the act after the failing one still runs before the throw.
        assertThrows(AggregateException.class, () -> Funcs.callAll(ran::incrementAndGet, fail, ran::incrementAndGet));
        assertEquals(2, ran.get());
    }
}
