/*
 * Extends TaskExecutor so every future returned by submit is also added to an ITaskList, which is
 * closed along with the executor. The list defaults to a new TaskList, and newFixedThreadPool
 * builds an owned pool as the base class does.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IHaveTaskList;
import com.e1c.base.concurrent.ITaskExecutor;
import com.e1c.base.concurrent.ITaskFuture;
import com.e1c.base.concurrent.ITaskList;
import com.e1c.core.Close;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Task executor that stores references to all submitted tasks in a task list
 * ({@link IHaveTaskList }). The task list is closed when the executor is closed.
 */
public class TaskExecutorWithList extends TaskExecutor implements IHaveTaskList {
    /**
     * Receives each future after its task has been handed to the executor.
     */
    protected ITaskList tasks;

    // ==============================================================
    // Construction
    // ==============================================================

    public TaskExecutorWithList(ExecutorService service) {
        this(new TaskList(), service);
    }

    public TaskExecutorWithList(ITaskList list, ExecutorService service) {
        this(list, service, false);
    }

    protected TaskExecutorWithList(ITaskList list, ExecutorService service, boolean ownExecutor) {
        super(service, ownExecutor);
        this.tasks = Objects.requireNonNull(list);
    }

    public static ITaskExecutor newFixedThreadPool(int nThreads, String namePrefix) {
        ThreadFactory threadFactory = new PoolThreadFactory(namePrefix, false);
        ExecutorService service = Executors.newFixedThreadPool(nThreads, threadFactory);
        return new TaskExecutorWithList(new TaskList(), service, true);
    }

    // ==============================================================
    // Execute
    // ==============================================================

    @Override
    public <TResult> ITaskFuture<TResult> submit(Callable<TResult> task) {
        // The task is submitted before being listed, so a task the executor rejects is never
        // added.
        ITaskFuture<TResult> future = super.submit(task);
        this.tasks.addTask(future);
        return future;
    }

    public ITaskList getTasks() {
        return this.tasks;
    }

    @Override
    public synchronized void close() {
        // Checks closed itself so a repeated call does not close the list again; the monitor is
        // reentrant, so super.close runs under the same lock.
        if (this.closed) {
            return;
        }

        // Close tasks before base close
        Close.closeOne(this.tasks);

        // Base close
        super.close();
    }
}
