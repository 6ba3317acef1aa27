/*
 * Tests ThreadTask, ThreadJoin, ThreadSleep, BusyWait, WaitSignal, UninterruptedBlock and
 * OneThreadQueueAbstract. A ThreadTask records its value or exception in a TaskResult, and a
 * failing task interrupts the tasks it names as dependent. A join either reports failures, folding
 * several of them into an AggregateException, or throws TimeoutException while a thread still
 * runs. The queue class handles items one at a time and keeps one worker across close and reopen.
 */
package com.e1c.core.concurrent;

import com.e1c.base.exception.AggregateException;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.exception.UncheckedError;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntSupplier;

import static org.junit.jupiter.api.Assertions.*;

class ThreadsTest
{
    @Test
    void failingTaskInterruptsDependentThreadsAndJoinGroupsErrors() throws Exception
    {
        ThreadTask<Integer> ok = ThreadTask.start("ok", () -> 42);
        ThreadTask<Object> waiting = new ThreadTask<>(() -> { ThreadSleep.sleepCancelable(10_000); return null; });
        // The second argument lists the tasks to interrupt when this one fails. Here that is
        // waiting, whose cancelable sleep then ends early.
        ThreadTask<Object> failing = new ThreadTask<>(() -> { Thread.sleep(20); throw new IOException("disk"); },
            () -> List.of(waiting));
        waiting.start();
        failing.start();

        // the interrupted sleep ends as a cancellation, which joinCancelable does not report
        AggregateException e = assertThrows(AggregateException.class, () -> ThreadJoin.joinCancelable(ok, waiting, failing));
        assertEquals(1, e.getSuppressed().length);
        assertInstanceOf(IOException.class, e.getSuppressed()[0]);
        assertInstanceOf(CancellationException.class, waiting.getTaskResult().exception);
        assertEquals(42, ok.getTaskResult().result);
        assertEquals("ok", ok.getTaskName());
        // tryAggregateExceptions counts the cancellation too, which gives two, and it returns null
        // when no task failed.
        assertEquals(2, ThreadTask.tryAggregateExceptions(ok, waiting, failing).getSuppressed().length);
        assertNull(ThreadTask.tryAggregateExceptions(ok));
    }

    @Test
    void cancelHandleStopsACancelableSleepAndJoinTimesOut() throws Exception
    {
        ThreadTask<Object> sleeper = ThreadTask.start(() -> { ThreadSleep.sleepCancelable(10_000, 10); return "slept"; });
        assertThrows(TimeoutException.class, () -> ThreadJoin.joinOne(sleeper, 20));
        sleeper.cancel();
        // After cancel, joinOne returns the CancellationException that ended the sleep instead of
        // the "slept" result.
        assertInstanceOf(CancellationException.class, ThreadJoin.joinOne(sleeper, 5_000));

        Thread.currentThread().interrupt();
        // An interrupt on the checking thread counts as a cancel, and check clears the flag so
        // that later blocking calls in the test are not cut short.
        assertThrows(CancellationException.class, () -> new CancellationHandleChecker(sleeper).check());
        assertFalse(Thread.currentThread().isInterrupted());
    }

    @Test
    void busyWaitAndSignals() throws Exception
    {
        AtomicBoolean flag = new AtomicBoolean();
        // The flag stays false for all 30 ms, so waitSilent returns false rather than throwing.
        assertFalse(BusyWait.waitSilent(30, flag::get, 5));
        ThreadTask.start(() -> { Thread.sleep(10); flag.set(true); return null; });
        assertTrue(BusyWait.waitCancelable(5_000, flag::get, 1, 5));
        IntSupplier gaps = BusyWait.nextWaitGapSupplier(10, 50);
        assertArrayEquals(new int[] {10, 50, 50}, new int[] {gaps.getAsInt(), gaps.getAsInt(), gaps.getAsInt()});

        WaitSignal signal = new WaitSignal();
        assertFalse(signal.await(10));
        signal.signal();
        signal.signal();
        assertTrue(signal.await(10));
        // Two signals with no waiter are both counted, and one await takes one of them, which
        // leaves 1.
        assertEquals(1, signal.signalsCount());

        Thread caller = Thread.currentThread();
        assertNotSame(caller, UninterruptedBlock.Instance.execute(Thread::currentThread));
        // A RuntimeException from the block reaches the caller as it is, whereas the Error case in
        // the next test comes back wrapped.
        assertThrows(IllegalStateException.class,
            () -> UninterruptedBlock.Instance.execute(() -> { throw new IllegalStateException(); }));
    }

    @Test
    void interruptedWaitersLeaveSignalsCountRightAndErrorsReachTheCaller() throws Exception
    {
        WaitSignal signal = new WaitSignal();
        ThreadTask<Object> waiting = ThreadTask.start(() -> { signal.await(); return null; });
        ThreadTask<Object> timed = ThreadTask.start(() -> signal.await(10_000));
        assertTrue(BusyWait.waitSilent(5_000, () -> waiting.getState() == Thread.State.WAITING
            && timed.getState() == Thread.State.TIMED_WAITING, 1));
        waiting.interrupt();
        timed.interrupt();
        // Each interrupted waiter ends with an exception in its result, so joinOne returns
        // non-null.
        assertNotNull(ThreadJoin.joinOne(waiting, 5_000));
        assertNotNull(ThreadJoin.joinOne(timed, 5_000));
        // with no thread left waiting, one broadcast is taken by the next await
        signal.signalAll();
        assertTrue(signal.await(10));
        // signalAll is taken by a single await and leaves the count at 0, whereas two signal calls
        // left one over.
        assertEquals(0, signal.signalsCount());

        UncheckedError e = assertThrows(UncheckedError.class,
            () -> UninterruptedBlock.Instance.execute(() -> { throw new AssertionError("x"); }));
        // An Error such as AssertionError is wrapped in UncheckedError, with the original error as
        // its cause.
        assertInstanceOf(AssertionError.class, e.getCause());
    }

    /**
     * Skips an item equal to the one before it and throws on "bad". handled is a copy-on-write
     * list because the worker writes it while the test reads it.
     */
    static class Collector extends OneThreadQueueAbstract<String, Object>
    {
        final List<String> handled = new CopyOnWriteArrayList<>();
        Collector() { super(2, "collector"); }
        @Override protected boolean skipNextItem(String prev, String next) { return prev.equals(next); }
        @Override protected void handleItem(Object counter, String item)
        {
            if (item.equals("bad")) throw new IllegalArgumentException();
            handled.add(item);
        }
    }

    @Test
    void queueHandlesItemsInOrderOnOneThread()
    {
        Collector queue = new Collector();
        for (String s : new String[] {"a", "b", "bad", "c", "d", "e"})
            queue.addItem(s);
        // The queue is empty at this point, yet handled is still polled to size 5 before it is
        // compared.
        assertTrue(queue.waitForReduceTo(0, 5_000));
        assertTrue(BusyWait.waitSilent(5_000, () -> queue.handled.size() == 5, 1));
        // "bad" threw, yet the items after it were still handled, and in order.
        assertEquals(List.of("a", "b", "c", "d", "e"), queue.handled);
        queue.close();
        assertThrows(ObjectClosedException.class, () -> queue.addItem("f"));
        queue.open();
        queue.addItem("f");
        assertTrue(BusyWait.waitSilent(5_000, () -> queue.handled.size() == 6, 1));
        queue.close();
    }

    /**
     * Handling "a" takes 300 ms and every other item 20 ms. threads records the handling thread of
     * each item other than "a".
     */
    static class SlowRecorder extends OneThreadQueueAbstract<String, Object>
    {
        final List<String> handled = new CopyOnWriteArrayList<>();
        final Set<Thread> threads = ConcurrentHashMap.newKeySet();
        SlowRecorder() { super(2, "recorder"); }
        @Override protected void handleItem(Object counter, String item)
        {
            handled.add(item);
            if (!item.equals("a"))
                threads.add(Thread.currentThread());
            try { Thread.sleep(item.equals("a") ? 300 : 20); } catch (InterruptedException e) { }
        }
    }

    @Test
    void reopenedQueueKeepsOneWorker() throws Exception
    {
        SlowRecorder queue = new SlowRecorder();
        queue.addItem("a");
        assertTrue(BusyWait.waitSilent(5_000, () -> queue.handled.size() == 1, 1));
        // Close and reopen happen while "a" is still being handled.
        queue.close();
        queue.open();
        for (String s : new String[] {"d", "e", "f"})
            queue.addItem(s);
        Thread.sleep(50);
        for (String s : new String[] {"g", "h", "i", "j"})
            queue.addItem(s);
        assertTrue(BusyWait.waitSilent(5_000, () -> queue.handled.size() == 8, 1));
        assertEquals(List.of("a", "d", "e", "f", "g", "h", "i", "j"), queue.handled);
        // All seven later items ran on one thread, so reopening did not start a second worker
        // beside the old one.
        assertEquals(1, queue.threads.size());
        queue.close();
    }
}
