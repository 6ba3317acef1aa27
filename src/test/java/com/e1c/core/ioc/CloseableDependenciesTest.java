/*
 * Checks that the dependency container closes each public Closeable field once, ignores fields
 * that cannot be closed, and then reports itself as closed. A shared static counter records the
 * close calls of the first container, and a counter held by the instance records those of the
 * second.
 */
package com.e1c.core.ioc;

import com.e1c.base.exception.ObjectClosedException;
import org.junit.jupiter.api.Test;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class CloseableDependenciesTest
{
    static final AtomicInteger COUNT = new AtomicInteger();

    public static class Deps extends CloseableDependencies<Deps>
    {
        /**
         * Both Closeable fields increase COUNT when closed, so a full close brings it to 2.
         */
        public Closeable db = COUNT::incrementAndGet;
        public Closeable cache = COUNT::incrementAndGet;
        /**
         * A field that is not Closeable is passed over by close().
         */
        public String name = "not closeable";
    }

    @Test
    void closesWhatItHoldsOnce()
    {
        Deps deps = new Deps();
        deps.checkClosed();
        deps.close();
        assertEquals(2, COUNT.get());
        assertTrue(deps.isClosed());
        assertThrows(ObjectClosedException.class, deps::checkClosed);
        // A second close() does not close the fields again.
        deps.close();
        assertEquals(2, COUNT.get());
    }

    /**
     * The class is not public, yet its public Closeable field is still reached.
     */
    static class LocalDeps extends CloseableDependencies<LocalDeps>
    {
        final AtomicInteger closed = new AtomicInteger();
        public Closeable conn = closed::incrementAndGet;
    }

    @Test
    void closesWhatANonPublicContainerHolds()
    {
        LocalDeps deps = new LocalDeps();
        deps.close();
        assertEquals(1, deps.closed.get());
    }
}
