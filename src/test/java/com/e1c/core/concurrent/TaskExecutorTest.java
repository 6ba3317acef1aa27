/*
 * Tests running CallableTask subclasses and plain lambdas through TaskExecutor and
 * TaskExecutorWithList, and the FutureTools helpers over a raw ExecutorService. A submitted task
 * comes back as an ITaskFuture. It yields the value, or a TaskResult holding the task and its
 * exception, or a TimeoutException or CancellationException. Inside a task, ThreadTools gives the
 * running cancellation handle, and the task monitor keeps the lines the task wrote. An executor
 * that built its own pool shuts it down on close, while one given a pool leaves it running.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ICancellationHandle;
import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.base.concurrent.TaskResult;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.junit.jupiter.api.Assertions.*;

class TaskExecutorTest
{
    /**
     * Sums 1..n. A negative n fails with an IOException before any line is written.
     */
    static class Sum extends CallableTask<Integer>
    {
        final int n;
        Sum(int n) { super("sum", 2); this.n = n; }
        @Override public Integer task() throws Exception
        {
            if (n < 0) throw new IOException("negative");
            getTaskMonitor().writeLine(() -> "start");
            getTaskMonitor().writeLine(() -> "add");
            getTaskMonitor().writeLine(() -> "done");
            // the running task reaches its own cancellation handle
            assertNotNull(ThreadTools.getCancellationHandle());
            // For n = 10 this is 10 * 11 / 2 = 55.
            return n * (n + 1) / 2;
        }
    }

    @Test
    void submitsTasksWithProgressFailuresAndTaskList() throws Exception
    {
        TaskExecutorWithList executor = (TaskExecutorWithList)TaskExecutorWithList.newFixedThreadPool(2, "t");
        try
        {
            Sum ok = new Sum(10);
            ITaskFuture<Integer> f = executor.submit(ok);
            assertEquals(55, f.getValue());
            assertEquals("sum", f.getTaskName());
            // A finished task reports progress 100 and is not marked interrupted, while the failed
            // one below is.
            assertEquals(100, ok.progress());
            assertFalse(ok.interrupted());
            TaskMonitorLikeMap monitor = (TaskMonitorLikeMap)ok.getTaskMonitor();
            assertEquals(3, monitor.maxSize());
            // The frame starting at index 1 holds the last two of the three lines, ending with
            // "done".
            assertEquals(2, monitor.getFrame(1, 10).knownSize());
            assertEquals("done", monitor.getFrame(1, 10).last());

            Sum bad = new Sum(-1);
            ITaskFuture<Integer> failed = executor.submit(bad);
            TaskResult<Integer> r = failed.getResult();
            assertInstanceOf(IOException.class, r.exception);
            assertSame(bad, r.task);
            assertThrows(IOException.class, failed::getValue); // unwrapped from ExecutionException
            assertTrue(bad.interrupted());

            CountDownLatch release = new CountDownLatch(1);
            ITaskFuture<Boolean> slow = executor.submit(() -> release.await(5, TimeUnit.SECONDS));
            // A 20 ms wait on a task blocked for up to 5 s times out, and the message is checked
            // for the phrase the executor puts in it.
            TimeoutException te = assertThrows(TimeoutException.class, () -> slow.getValue(20));
            assertTrue(te.getMessage().contains("is timed out"), te.getMessage());
            release.countDown();
            slow.getValue();

            assertEquals(3, executor.getTasks().countTasks());
            ((TaskList)executor.getTasks()).compaction(t -> t.getResult().exception != null);
            assertEquals(2, executor.getTasks().countTasks());
        }
        finally
        {
            executor.close();
        }
        // Closing shuts down the pool that newFixedThreadPool made and empties the task list.
        assertTrue(executor.getExecutor().isShutdown());
        assertEquals(0, executor.getTasks().countTasks());
    }

    @Test
    void cancelledTaskAndSuppliedExecutorStaysOpen() throws Exception
    {
        ExecutorService service = Executors.newSingleThreadExecutor();
        try (TaskExecutor executor = new TaskExecutor(service))
        {
            CountDownLatch started = new CountDownLatch(1);
            ITaskFuture<Boolean> f = executor.submit(() -> {
                started.countDown();
                while (!ThreadTools.getCancellationHandle().isCancelRequested()) Thread.sleep(1);
                return true;
            });
            started.await();
            f.cancel();
            assertTrue(f.isCancelRequested());
            assertThrows(java.util.concurrent.CancellationException.class, f::getValue);
        }
        // The pool was passed in, so closing the TaskExecutor leaves it running, and the test
        // shuts it down itself.
        assertFalse(service.isShutdown());
        service.shutdownNow();
        assertTrue(service.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    void resultsInCompletionOrderStopAtFirstFailure() throws Exception
    {
        ExecutorService service = Executors.newFixedThreadPool(2);
        try
        {
            Callable<Integer> fails = () -> { throw new IllegalStateException("x"); };
            Callable<Integer> never = () -> { Thread.sleep(10_000); return 0; };
            // The failure is the first result to arrive, and the list stops there, holding just
            // that one entry.
            List<TaskResult<Integer>> results = FutureTools.getInOrderToCompletion(service, List.of(fails, never));
            assertEquals(1, results.size());
            assertSame(fails, results.get(0).task);
            assertInstanceOf(IllegalStateException.class, results.get(0).exception);

            List<TaskResult<Integer>> all = FutureTools.executeAll(service, () -> 1, () -> 2);
            // Results come back in the order the tasks were given.
            assertEquals(2, all.get(1).result);
        }
        finally
        {
            service.shutdownNow();
        }
    }

    /**
     * Declares its own 20 ms limit through timeoutMillis, while its body blocks on the latch for
     * up to 10 s.
     */
    static class Limited extends CallableTask<Boolean>
    {
        final CountDownLatch release = new CountDownLatch(1);
        Limited() { super("limited", 2); }
        @Override public long timeoutMillis() { return 20; }
        @Override public Boolean task() throws Exception { return release.await(10, TimeUnit.SECONDS); }
    }

    @Test
    void taskPastItsOwnLimitTimesOut() throws Exception
    {
        ExecutorService service = Executors.newSingleThreadExecutor();
        try (TaskExecutor executor = new TaskExecutor(service))
        {
            Limited task = new Limited();
            ITaskFuture<Boolean> f = executor.submit(task);
            // The test waits until the task has run for twice its limit. After that, getValue must
            // fail with a TimeoutException instead of blocking until the latch opens.
            assertTrue(BusyWait.waitSilent(5_000, () -> task.passedMillis() > 40, 1));
            TimeoutException te = assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> assertThrows(TimeoutException.class, f::getValue));
            assertTrue(te.getMessage().contains("'limited' is timed out"), te.getMessage());
            task.release.countDown();
        }
        finally
        {
            service.shutdownNow();
        }
    }

    @Test
    void tasksRunInTheSubmittingThreadDoNotHang() throws Exception
    {
        // one worker held busy, no queue: the next tasks run in the submitting thread
        ThreadPoolExecutor service = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new SynchronousQueue<>(), new ThreadPoolExecutor.CallerRunsPolicy());
        CountDownLatch release = new CountDownLatch(1);
        try (TaskExecutor executor = new TaskExecutor(service))
        {
            // This task takes the only worker, so every later submit finds no free thread and no
            // queue slot.
            ITaskFuture<Boolean> busy = executor.submit(() -> release.await(10, TimeUnit.SECONDS));
            // the submitting thread runs the task and keeps its own cancellation handle
            ICancellationHandle own = busy;
            assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
                ThreadTools.setCancellationHandle(own);
                Thread caller = Thread.currentThread();
                // Under CallerRunsPolicy the task runs on the submitting thread itself. Afterwards
                // that thread must still hold the handle it set, not the handle of the task it
                // ran.
                boolean inPlace = executor.submit(Thread::currentThread).getValue() == caller;
                return inPlace && ThreadTools.getCancellationHandle() == own;
            }));
            List<TaskResult<Integer>> results = assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> FutureTools.getInOrderToCompletion(service, List.of(() -> 1, () -> 2)));
            assertEquals(2, results.size());
            release.countDown();
            assertTrue(busy.getValue());
        }
        finally
        {
            service.shutdownNow();
        }
    }
}
