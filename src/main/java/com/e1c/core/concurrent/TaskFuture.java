/*
 * Wraps a java.util.concurrent Future together with the Callable it runs, exposing result, value
 * and cancellation through ITaskFuture. Value and result retrieval go through FutureTools with the
 * task passed along, and the task name is resolved once at construction by ThreadTools from the
 * task and the optional name.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.base.concurrent.TaskResult;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public class TaskFuture<TResult> implements ITaskFuture<TResult> {
    protected final Future<TResult> future;
    protected final Callable<TResult> task;
    protected final String taskName;

    // ==============================================================
    // Construction
    // ==============================================================

    public TaskFuture(Future<TResult> future, Callable<TResult> task) {
        this(future, task, null);
    }

    public TaskFuture(Future<TResult> future, Callable<TResult> task, String taskName) {
        this.task = Objects.requireNonNull(task);
        this.future = Objects.requireNonNull(future);
        this.taskName = ThreadTools.getSingleTaskName(task, taskName);
    }

    // ==============================================================
    // Basic API
    // ==============================================================

    public Callable<TResult> getTask() {
        return task;
    }

    @Override
    public TaskResult<TResult> getResult() {
        // The task is passed so FutureTools can relate the outcome to it.
        return FutureTools.getTaskResult(this.future, this.task);
    }

    @Override
    public boolean isDone() {
        return this.future.isDone();
    }

    // ==============================================================
    // Get value
    // ==============================================================

    public TResult getValue() throws Exception, TimeoutException, CancellationException, InterruptedException {
        return FutureTools.getValue(this.future, this.task);
    }

    public TResult getValue(long timeoutMillis) throws Exception, TimeoutException, CancellationException, InterruptedException {
        // Waits at most timeoutMillis for the value.
        return FutureTools.getValue(this.future, timeoutMillis, this.task);
    }

    // ==============================================================
    // Cancellation
    // ==============================================================

    public void cancel() {
        // false asks for cancellation without interrupting a task that has already started.
        this.future.cancel(false);
    }

    @Override
    public boolean isCancelRequested() {
        // True once cancel has succeeded, even if the task's code is still running.
        return this.future.isCancelled();
    }

    public String getTaskName() {
        return this.taskName;
    }
}
