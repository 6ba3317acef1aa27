/*
 * Runs one background daemon thread that periodically calls flush() on objects registered through
 * claimFlush. claimFlush adds an object to an identity map, starts the thread if none is running,
 * and wakes it. Each loop cycle swaps the shared map for a fresh one under the instance lock. It
 * flushes the objects whose last flush is older than flushPeriod, puts the rest back, and then
 * sleeps for what is left of the period. The instance monitor guards queue, running and thread.
 * The working flag and its own monitor tell waitForIdle callers when the queue is drained. stop()
 * or close() ends the thread, and a later claimFlush starts a new one.
 */
package com.e1c.core.io;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.io.IAsyncFlusher;
import com.e1c.base.io.IFlushSupported;
import com.e1c.base.time.Duration;
import com.e1c.meta.AutoReopen;
import com.e1c.meta.Fast;
import com.e1c.meta.UnixMillis;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Реализация потока периодического сброса объектов.
 * Стратегия: сбрасываем все объекты, с последнего сброса которых прошло более заданного периода,
 *            остальные возвращаем в очередь; оставшуюся часть периода спим.
 * Закрытие объекта - означает остановку потока.
 * Поток автоматически запускается снова при постановке объекта в очередь.
 */
@AutoReopen
public class AsyncFlusher implements IAsyncFlusher, Closeable {
    /** Текущее состояние: 1-работа, 0-остановка */
    protected int running = 0;
    /** В работе */
    protected final AtomicBoolean working = new AtomicBoolean(false);

    // Показатели работы

    /** Общее время выполнения всех задач сброса с момента обнуления счётчиков, мс. */
    protected final AtomicLong totalFlushTime = new AtomicLong(0);
    /** Общее время сна с момента обнуления счётчиков, мс. */
    protected final AtomicLong totalSleepTime = new AtomicLong(0);
    /** Общее время простоя (ожидания управления) с момента обнуления счётчиков, мс. */
    protected final AtomicLong totalIdleTime = new AtomicLong(0);
    /** Общее количество сбросов */
    protected final AtomicLong totalFlushCount = new AtomicLong();
    /** Время последнего обнуления счётчиков (0 - счётчики будут обнулены на следующем цикле) */
    @UnixMillis
    protected volatile long resetCountersLastTime = 0;
    /** Поток обработки очереди */
    protected Thread thread = null;
    /** Очередь сброса (для исключения повторов используем хэш на себя) */
    protected IdentityHashMap<IFlushSupported, IFlushSupported> queue;
    /** Максимальный размер очереди */
    protected volatile int maxQueueSize = 0;
    /** Период сброса, мс. */
    @UnixMillis
    protected final int flushPeriod;

    /** Конструктор по-умолчанию */
    public AsyncFlusher() {
        // The default flush period is 50 ms.
        this(50);
    }

    /** Конструктор */
    @Fast(10)
    public AsyncFlusher(@UnixMillis int flushPeriod) {
        this.flushPeriod = flushPeriod;
        queue = new IdentityHashMap<>();
    }

    /**
     * Calling start while running is non-zero does nothing, so the method can be called repeatedly
     * without creating a second thread.
     */
    public synchronized void start() {
        if (this.running != 0) {
            return;
        }
        this.running = 1;
        this.thread = newThread();
        this.thread.start();
    }

    public void stop() {
        Thread stopping = null;
        synchronized (this) {
            if (this.running == 0) {
                return;
            }
            // running is cleared and notifyAll is sent under the lock so that a loop blocked in
            // wait() on an empty queue wakes, sees running == 0 and exits. The thread reference is
            // taken out before the join, because the loop needs this monitor to finish its
            // cleanup.
            this.running = 0;
            this.notifyAll();
            stopping = this.thread;
            this.thread = null;
        }
        if (stopping == null) {
            return;
        }
        try {
            // The interrupt is sent again on every pass, and each join waits at most one second,
            // so the caller keeps retrying until the worker has actually exited. If the calling
            // thread is itself interrupted, the InterruptedException is wrapped in an unchecked
            // error.
            while (stopping.isAlive()) {
                stopping.interrupt();
                stopping.join(1000);
            }
        } catch (InterruptedException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    @UnixMillis
    public long waitForIdle()
        throws CancellationException {
        // This is a fast path with no locking; in this case the method returns 0.
        if (!working.get()) {
            return 0;
        }
        // The loop thread notifies the working monitor on every change of the flag, and the
        // 1-second timeout re-checks it anyway. working stays true while the loop sleeps and
        // becomes false only when the queue is empty, so this also waits for requeued, not yet due
        // objects to be flushed. The result is the waited time in milliseconds.
        synchronized (working) {
            long startTime = System.currentTimeMillis();
            while (working.get()) {
                try {
                    working.wait(1000);
                } catch (InterruptedException e) {
                    throw UncheckedError.wrapError(e);
                }
            }
            return System.currentTimeMillis() - startTime;
        }
    }

    public boolean working() {
        return working.get();
    }

    /**
     * The lock is needed because the loop thread replaces the queue map under the same monitor.
     */
    public int queueSize() {
        synchronized (this) {
            return queue.size();
        }
    }

    public int maxQueueSize() {
        return maxQueueSize;
    }

    public Duration totalFlushTime() {
        return Duration.ofMillis(totalFlushTime.get());
    }

    public Duration totalSleepTime() {
        return Duration.ofMillis(totalSleepTime.get());
    }

    public Duration totalIdleTime() {
        return Duration.ofMillis(totalIdleTime.get());
    }

    public long totalFlushCount() {
        return totalFlushCount.get();
    }

    /**
     * The reset is lazy: the loop thread zeroes the counters at the start of its next cycle, so
     * reads made before then still show the old totals.
     */
    public void resetCounters() {
        resetCountersLastTime = 0;
    }

    @Override
    public @Fast(100) boolean claimFlush(IFlushSupported obj) {
        synchronized (this) {
            // This restarts the worker automatically after stop() or after the loop has ended, also
            // for an object that is still queued from before.
            if (this.running == 0) {
                this.running = 1;
                this.thread = newThread();
                this.thread.start();
            }
            // The map compares keys by reference. An object already waiting, including a not yet
            // due object that the loop put back, is not added twice, and the method returns false
            // without waking the loop.
            if (queue.put(obj, obj) != null) {
                return false;
            }
            // A single notify is enough, because the only waiter on this monitor is the one loop
            // thread.
            this.notify();
            return true;
        }
    }

    /**
     * The thread is a daemon, so JVM shutdown does not wait for it or for objects still in the
     * queue.
     */
    protected Thread newThread() {
        Thread t = new Thread(this::mainLoop);
        t.setDaemon(true);
        t.setName("AsyncFlusher(daemon)");
        return t;
    }

    /**
     * Whichever way the loop ends, running, thread and working are reset so that a later
     * claimFlush starts a fresh thread and waitForIdle callers are released; a loop that stop()
     * has already replaced leaves them to its successor. InterruptedException
     * and CancellationException are the normal stop path and are swallowed; any other Throwable is
     * rethrown after the cleanup.
     */
    protected void mainLoop() {
        try {
            mainLoopInternal();
        } catch (InterruptedException | CancellationException e) {
            synchronized (this) {
                if (this.thread == Thread.currentThread()) {
                    this.thread = null;
                    this.running = 0;
                }
                if (this.thread == null) {
                    synchronized (working) {
                        working.set(false);
                        working.notifyAll();
                    }
                }
            }
            return;
        } catch (Throwable e) {
            synchronized (this) {
                if (this.thread == Thread.currentThread()) {
                    this.thread = null;
                    this.running = 0;
                }
                if (this.thread == null) {
                    synchronized (working) {
                        working.set(false);
                        working.notifyAll();
                    }
                }
            }
            throw e;
        }
        synchronized (this) {
            if (this.thread == Thread.currentThread()) {
                this.thread = null;
                this.running = 0;
            }
            if (this.thread == null) {
                synchronized (working) {
                    working.set(false);
                    working.notifyAll();
                }
            }
        }
    }
    
    protected void mainLoopInternal()
        throws InterruptedException {
        // The list of due objects is reused across cycles and cleared before and after each use.
        List<IFlushSupported> riped = new ArrayList<>();
        for (;;) {
            IdentityHashMap<IFlushSupported, IFlushSupported> snap;
            long startIdleTime = 0;
            synchronized (this) {
                // This is checked before waiting, so a stop() issued between cycles ends the loop
                // without blocking.
                if (this.running == 0) {
                    throw new InterruptedException();
                }
                // While the queue is empty, the loop marks itself idle for waitForIdle and records
                // when idling began, then waits with no timeout for claimFlush or stop. If the
                // queue was not empty, startIdleTime stays 0 and no idle time is counted.
                while (queue.size() == 0) {
                    startIdleTime = System.currentTimeMillis();
                    synchronized (working) {
                        working.set(false);
                        working.notifyAll();
                    }
                    this.wait();
                    if (this.running == 0) {
                        throw new InterruptedException();
                    }
                }
                // The whole map is swapped, so claimFlush can keep adding to the new map while
                // this thread iterates the snapshot outside the lock.
                snap = queue;
                queue = new IdentityHashMap<>(snap.size());
            }
            synchronized (working) {
                working.set(true);
                working.notifyAll();
            }

            long startTime = System.currentTimeMillis();
            // A zero timestamp, set by resetCounters or initially, triggers the actual counter
            // reset on this cycle.
            if (resetCountersLastTime == 0) {
                initCounters(startTime);
            }

            // Статистика очереди
            if (snap.size() > maxQueueSize) {
                maxQueueSize = snap.size();
            }
            if (startIdleTime != 0) {
                totalIdleTime.addAndGet(startTime - startIdleTime);
            }

            riped.clear();
            // For example, with flushPeriod 50 and startTime 1000, an object last flushed at 940
            // has elapsed 60 and is flushed. One flushed at 970 has elapsed 30 and is put back, so
            // it waits for a later cycle.
            for (IFlushSupported obj : snap.values()) {
                long lastFlushTime = obj.lastFlushTime();
                long elapsed = startTime - lastFlushTime;
                if (elapsed > flushPeriod) {
                    riped.add(obj);
                }
                else {
                    synchronized (this) {
                        // The put-back goes into the live map under the lock because claimFlush
                        // writes to the same map concurrently. These objects are reconsidered
                        // after this cycle's sleep.
                        queue.put(obj, obj);
                    }
                }
            }

            for (int i = 0; i < riped.size(); i++) {
                riped.get(i).flush();
                // Thread.interrupted() also clears the flag. An interrupt from stop() thus ends
                // the loop between two flushes instead of after the whole batch; the objects not
                // yet flushed go back to the queue for the next loop.
                if (Thread.interrupted()) {
                    synchronized (this) {
                        riped.subList(i + 1, riped.size()).forEach(rest -> queue.put(rest, rest));
                    }
                    throw new InterruptedException();
                }
            }
            // The flush count grows by the number of objects actually flushed, not by the snapshot
            // size.
            totalFlushCount.addAndGet(riped.size());
            riped.clear();

            long endTime = System.currentTimeMillis();
            long flushTime = endTime - startTime;
            totalFlushTime.addAndGet(flushTime);

            // Логика таймаута
            long sleep = flushPeriod - flushTime;
            // For example, with a 50 ms period a batch that took 12 ms sleeps for 38 ms. A batch
            // that took 50 ms or more starts the next cycle at once. An interrupt during the sleep
            // throws InterruptedException and ends the loop.
            if (sleep > 0) {
                totalSleepTime.addAndGet(sleep);
                Thread.sleep(sleep);
            }
        }
    }

    /**
     * This is called only from the loop thread, and it records the current time so the reset is
     * not repeated until resetCounters runs again.
     */
    protected void initCounters(@UnixMillis long currentTime) {
        resetCountersLastTime = currentTime;
        totalSleepTime.set(0);
        totalFlushTime.set(0);
        totalFlushCount.set(0);
        totalIdleTime.set(0);
        maxQueueSize = 0;
    }

    /**
     * Closing is the same as stop(); a later claimFlush starts the thread again.
     */
    @Override
    public void close() {
        stop();
    }
}
