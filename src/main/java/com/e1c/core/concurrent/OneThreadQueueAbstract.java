/*
 * Buffers items in a FIFO and hands them, in portions of up to portionMaxSize, to a single daemon
 * worker thread that calls handleItem for each. The deque doubles as the monitor: producers add
 * under it and notify, and the worker waits on it when empty, drains a portion, then handles it
 * outside the lock. A separate AtomicInteger holds a published queue size for waitForReduceTo,
 * whose callers block on it until the worker publishes a small enough size. The worker starts
 * lazily on add, wait or reopen and resets workerIsNotStarted when its loop ends, so the next
 * caller starts a new one; close stops it and wakes all waiters. A worker that close and open
 * replaced with a newer one stops taking items and leaves workerIsNotStarted alone.
 */
package com.e1c.core.concurrent;

import com.e1c.base.ICloseableObj;
import com.e1c.base.exception.ObjectClosedException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class OneThreadQueueAbstract<TItem, TCounter> implements ICloseableObj {
    protected final ArrayDeque<TItem> queue = new ArrayDeque<>();
    /**
     * Size last published for waitForReduceTo, not the live queue size; also the monitor those
     * waiters block on.
     */
    protected final AtomicInteger queueSizeWaitObject;
    protected Thread queueWorker = null;
    /**
     * Guarded by queue; true while no worker runs, so whoever next needs one starts it.
     */
    protected boolean workerIsNotStarted = true;
    protected final String threadName;
    /**
     * Maximum number of items the worker removes from the queue per pass.
     */
    protected final int portionMaxSize;
    protected volatile boolean closed = false;

    /**
     * Hook for coalescing: returning true drops nextItem when it would follow prevItem, the
     * current tail. Called under the queue lock and only when the queue is not empty.
     */
    protected boolean skipNextItem(TItem prevItem, TItem nextItem) {
        return false;
    }

    /**
     * Handles the items one by one; exceptions thrown by the handler are passed to onFailedToHandleItem.
     */
    protected void handleItems(TCounter counter, List<TItem> items) {
        for (TItem item : items) {
            try {
                handleItem(counter, item);
            } catch (Throwable t) {
                onFailedToHandleItem(item, t);
            }

            // Checked after each item so close stops a portion midway; the rest of that portion is
            // discarded, not returned to the queue.
            if (closed || queueWorker != Thread.currentThread()) {
                break;
            }
        }
    }

    /**
     * Used for overriding.
     */
    protected void handleItem(TCounter counter, TItem item) {

    }

    protected OneThreadQueueAbstract(int portionMaxSize, String threadName) {
        this.queueSizeWaitObject = new AtomicInteger(0);
        this.threadName = Objects.requireNonNull(threadName);
        this.portionMaxSize = portionMaxSize;
    }

    public int getQueueSize() {
        synchronized (queue) {
            return queue.size();
        }
    }

    public boolean queueIsEmpty() {
        synchronized (queue) {
            return queue.isEmpty();
        }
    }

    public void clearQueue() {
        synchronized (queue) {
            queue.clear();
        }
    }

    public int addItem(TItem item) {
        synchronized (queue) {
            int size = queue.size();
            if (size != 0) {
                // A skipped item is not queued and the unchanged size is returned.
                if (skipNextItem(queue.peekLast(), item)) {
                    return size;
                }
            }

            // Throws ObjectClosedException once closed, leaving the queue unchanged.
            checkClosed();

            // Published before the worker runs, so waiters see growth at once. Example: with two
            // items queued, the add publishes and returns 3.
            queueSizeWaitObject.set(++size);
            queue.addLast(item);

            if (workerIsNotStarted) {
                workerIsNotStarted = false;
                queueWorker = createWorkerThread();
                queueWorker.start();
            }

            // Wakes the worker if it is blocked on an empty queue.
            queue.notify();
            return size;
        }
    }

    /**
     * Blocks until the published size is at most maxQueueSize and returns true, or returns false
     * on timeout, close or interruption. The first check reads the published size without locking.
     */
    public boolean waitForReduceTo(int maxQueueSize, int timeoutMillis) {
        if (queueSizeWaitObject.get() <= maxQueueSize) {
            return true;
        }

        if (closed) {
            return false;
        }

        synchronized (queue) {
            // Starts a worker if none runs, refreshing the published size from the real queue
            // first, so the wait can make progress.
            if (workerIsNotStarted) {
                workerIsNotStarted = false;
                queueSizeWaitObject.set(queue.size());
                queueWorker = createWorkerThread();
                queueWorker.start();
            }
        }

        long startTime = System.currentTimeMillis();
        long restMillis = timeoutMillis;
        while (restMillis > 0) {
            synchronized (queueSizeWaitObject) {
                if (queueSizeWaitObject.get() <= maxQueueSize) {
                    return true;
                }

                try {
                    // Woken by the worker's notifyAll after a pass or by close; the checks below
                    // and the remaining-time loop cover spurious wakeups.
                    queueSizeWaitObject.wait(restMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }

                if (queueSizeWaitObject.get() <= maxQueueSize) {
                    return true;
                }

                if (closed) {
                    return false;
                }
            }

            // Remaining time is measured from the start, so repeated wakeups do not stretch the
            // total wait. Example: timeout 1000, woken after 300 ms, restMillis becomes 700.
            restMillis = timeoutMillis - (System.currentTimeMillis() - startTime);
        }

        return false;
    }

    /**
     * Reopens a closed queue; items still in it are handled by a newly started worker.
     */
    public void open() {
        synchronized (queue) {
            if (closed) {
                closed = false;

                if (!queue.isEmpty()) {
                    if (workerIsNotStarted) {
                        workerIsNotStarted = false;
                        queueWorker = createWorkerThread();
                        queueWorker.start();
                    }
                }
            }
        }
    }

    public final void checkClosed() {
        if (closed) {
            throw new ObjectClosedException(getClass());
        }
    }

    public final boolean isClosed() {
        return closed;
    }

    protected Thread createWorkerThread() {
        Thread worker = new Thread(this::threadLoop);
        worker.setName(threadName);
        worker.setDaemon(true);
        return worker;
    }

    /**
     * Runs on the worker thread until close, interruption or its replacement by a newer worker; the
     * finally block marks a still current worker as stopped so the next caller that needs one
     * starts a fresh thread.
     */
    protected void threadLoop() {
        try {
            TCounter counter = newCounter();
            List<TItem> portion = new ArrayList<>();
            int prevQueueSize = 0;

            while (true) {
                // ========================
                // update write queue size
                // ========================
                int nextQueueSize = getQueueSize();
                // Publishes only when the queue has not grown since the last portion was taken.
                // Example: 10 queued, a portion taken (prev 10), 2 added meanwhile leaves 8, and 8
                // is published; a larger size was already published by addItem.
                if (nextQueueSize <= prevQueueSize) {
                    synchronized (queueSizeWaitObject) {
                        queueSizeWaitObject.set(nextQueueSize);
                        queueSizeWaitObject.notifyAll();
                    }
                }

                // ========================
                // read portion
                // ========================
                synchronized (queue) {
                    if (closed || queueWorker != Thread.currentThread()) {
                        return;
                    }

                    if (queue.isEmpty()) {
                        try {
                            // A single wait: if the queue is still empty on waking, the portion
                            // stays empty and the loop comes round again.
                            queue.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }

                    if (closed || queueWorker != Thread.currentThread()) {
                        return;
                    }

                    // Size before removal, compared with the size seen on the next pass.
                    prevQueueSize = this.queue.size();

                    for (int i = 0; i < portionMaxSize; i++) {
                        TItem item = queue.pollFirst();
                        if (item == null) {
                            break;
                        }
                        portion.add(item);
                    }
                }

                // ===========================================================
                // write portion items (catch all exceptions)
                // and cancellation
                // ===========================================================
                handleItems(counter, portion);
                // The list is reused across passes, so it must be emptied before the next portion
                // is drawn.
                portion.clear();
            }
        } finally {
            synchronized (queue) {
                if (queueWorker == Thread.currentThread()) {
                    workerIsNotStarted = true;
                }
            }
        }
    }

    /**
     * Per-worker state, created once when a worker thread starts and passed to each handleItem
     * call; null by default.
     */
    protected TCounter newCounter() {
        return null;
    }

    /**
     * Hook for handler failures; the default discards the exception so the worker keeps going.
     */
    protected void onFailedToHandleItem(TItem item, Throwable t) {

    }

    /**
     * Sets closed, wakes and interrupts the worker, and wakes every waitForReduceTo caller so they
     * return false. Items still queued remain and can be handled after open.
     */
    public void close() {
        synchronized (queue) {
            if (closed) {
                return;
            }

            closed = true;

            queue.notifyAll();

            if (queueWorker != null) {
                queueWorker.interrupt();
                queueWorker = null;
            }

            // Lets open start a new worker without waiting for the interrupted one to leave its
            // loop.
            workerIsNotStarted = true;
        }

        synchronized (queueSizeWaitObject) {
            queueSizeWaitObject.notifyAll();
        }
    }
}
