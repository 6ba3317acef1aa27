/*
 * Runs Callables on an ExecutorService and returns them as ITaskFuture objects wired for
 * cancellation. submit wraps each task so the running code can reach a cancellation handle, shared
 * through a BoxedValue that is bound to the future after the executor accepts the task. close
 * shuts the executor down only when this object created it, as newFixedThreadPool does; one passed
 * in by the caller is left running.
 */
package com.e1c.core.concurrent;

import com.e1c.base.BoxedValue;
import com.e1c.base.concurrent.ICancellationHandle;
import com.e1c.base.concurrent.ITaskExecutor;
import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.Close;
import com.e1c.meta.Idempotent;

import java.io.Closeable;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor implements ITaskExecutor, Closeable {
    protected ExecutorService executor;
    /**
     * True only when this object created the executor and so must shut it down.
     */
    protected boolean ownExecutor;
    protected volatile boolean closed = false;

    // ==============================================================
    // Basic
    // ==============================================================

    public ExecutorService getExecutor() {
        return executor;
    }

    // ==============================================================
    // Construction
    // ==============================================================

    public TaskExecutor(ExecutorService service) {
        // A supplied executor is not owned: close leaves it running.
        this(service, false);
    }

    protected TaskExecutor(ExecutorService service, boolean ownExecutor) {
        this.ownExecutor = ownExecutor;
        this.executor = Objects.requireNonNull(service);
    }

    /**
     * Builds an owned pool of nThreads non-daemon threads. Example: nThreads 4 and prefix "io"
     * name threads "io-1" to "io-4" as the pool fills.
     */
    public static ITaskExecutor newFixedThreadPool(int nThreads, String namePrefix) {
        ThreadFactory threadFactory = new PoolThreadFactory(namePrefix, false);
        ExecutorService service = Executors.newFixedThreadPool(nThreads, threadFactory);
        return new TaskExecutor(service, true);
    }

    // ==============================================================
    // Execute
    // ==============================================================

    public <TResult> ITaskFuture<TResult> submit(Callable<TResult> task) {
        // Local reference because callable code should has access to cancel handle of itself
        BoxedValue<ICancellationHandle> handleRef = BoxedValue.of(null);

        // Create cancellation handle supplier
        Supplier<ICancellationHandle> cancellation = FutureTools.Units.makeCancellationHandleSupplier(handleRef);

        // Bind with cancellation supplier inside callable task
        Callable<TResult> cancellableTask = FutureTools.convertToCancellableTask(cancellation, task);

        // result
        Future<TResult> raw = this.executor.submit(cancellableTask);
        // The future keeps the caller's original task, not the cancellable wrapper, so names and
        // results refer to it.
        ITaskFuture<TResult> future = toTaskFuture(raw, task);
        // Binds the box to the future, giving the running task access to its own cancellation
        // handle.
        FutureTools.Units.initCancellationHandleRef(handleRef, future);

        return future;
    }

    /**
     * Overridable to return another ITaskFuture type; both arguments must be non-null.
     */
    protected <TResult> ITaskFuture<TResult> toTaskFuture(Future<TResult> future, Callable<TResult> task) {
        if(task == null || future == null) {
            throw new NullPointerException();
        }

        return new TaskFuture<>(future, task);
    }

    @Override
    @Idempotent
    public synchronized void close() {
        if (this.closed) {
            return;
        }

        this.closed = true;

        // shutdownNow interrupts running tasks and discards queued ones before the executor is
        // closed.
        if (this.ownExecutor) {
            this.executor.shutdownNow();
            Close.closeOne(this.executor);
        }
    }
}
