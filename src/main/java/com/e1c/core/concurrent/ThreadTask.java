/*
 * Runs a Callable on its own thread and records the outcome as a TaskResult, holding either the
 * value or the exception. While run executes, the thread installs itself as the current thread's
 * cancellation handle, so cancellable sleeps and checks inside the task see its cancel flag. If
 * the task fails, the thread interrupts the other threads returned by the dependent-threads
 * supplier. The result is null until run finishes and is read by joiners, for example through
 * ThreadJoin.getException.
 */
package com.e1c.core.concurrent;

import com.e1c.base.collection.ILineList;
import com.e1c.base.concurrent.ICancellationHandle;
import com.e1c.base.concurrent.ITask;
import com.e1c.base.concurrent.ITaskName;
import com.e1c.base.concurrent.TaskResult;
import com.e1c.base.exception.AggregateException;
import com.e1c.base.funcs.Act;
import com.e1c.core.collection.LineList;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * Поток, выполняющий задачу и хранящий её результат.
 */
public class ThreadTask<TResult> extends Thread
		implements ITask<TResult>, ICancellationHandle
{
	protected final Callable<TResult> task;
	/**
	 * Volatile, because the worker thread writes this field and waiting threads read it.
	 */
	protected volatile TaskResult<TResult> taskResult;
	protected volatile boolean cancel = false;
	/**
	 * The supplier is called only when the task fails, so the list it returns can be put together
	 * after this thread is built.
	 */
	protected final Supplier<List<Thread>> dependentThreads;
	
	public ThreadTask(Callable<TResult> task) {
		this(task, null, null);
	}
	public ThreadTask(@Nullable String taskName, Callable<TResult> task) {
		this(task, taskName, null);
	}
	public ThreadTask(Callable<TResult> task, Supplier<List<Thread>> dependentThreads) {
		this(task, null, dependentThreads);
	}
	public ThreadTask(Callable<TResult> task, @Nullable String taskName, Supplier<List<Thread>> dependentThreads) {
		// The thread name comes from ThreadTools.getSingleTaskName, which throws if the task
		// carries a name different from taskName. The name lookup accepts a null task, so the null
		// check below still runs.
		super(ThreadTools.getSingleTaskName(task, taskName));
		
		if (task == null) {
			throw new NullPointerException();
		}
		
		this.dependentThreads = (dependentThreads != null) ? dependentThreads : () -> {return Collections.emptyList();};
		this.task = task;
	}
	
	public static <TResult> ThreadTask<TResult> of(
			@Nullable String taskName, Callable<TResult> task) {
		return new ThreadTask(taskName, task);
	}
	
	public static <TResult> ThreadTask<TResult> of(Callable<TResult> task) {
		return of(null, task);
	}
	
	public static ThreadTask of(Act task) {
		String taskName = null;
		if (task instanceof ITaskName) {
			taskName = ((ITaskName) task).getTaskName();
		}
		
		// The action is wrapped in a Callable that returns null, and it keeps its own name when it
		// has one.
		return of(taskName, () -> {task.apply(); return null;});
	}
	
	public static <TResult> ThreadTask<TResult> start(String taskName, Callable<TResult> task) {
		ThreadTask<TResult> t = of(taskName, task);
		t.start();
		return t;
	}
	public static <TResult> ThreadTask<TResult> start(Callable<TResult> task) {
		ThreadTask<TResult> t = of(null, task);
		t.start();
		return t;
	}
	
	public static ThreadTask start(Act task) {
		ThreadTask t = of(task);
		t.start();
		return t;
	}
	
	@Override
	public void run() {
		try {
			// The handle is installed before the task starts, so code inside the task can find it
			// through ThreadTools.
			ThreadTools.setCancellationHandle(this);
			
			TResult result = task.call();
			taskResult = new TaskResult(task, null, result);
			
		} catch (Exception e) {
			taskResult = new TaskResult(task, e, null);
			
			// Сигнализируем всем зависимым потокам, что мы закончили с ошибкой.
			interruptDependentThreads();
		} catch (Throwable th) {
			// Errors and other non-Exception throwables are wrapped in a RuntimeException, so
			// TaskResult always holds an Exception.
			taskResult = new TaskResult(task, new RuntimeException(th), null);
			
			interruptDependentThreads();
		} finally {
			// Снимаем обработчик отмены.
			ThreadTools.setCancellationHandle(null);
		}
	}
	
	// Прерывает все зависимые потоки, кроме текущего.
	protected void interruptDependentThreads() {
		List<Thread> threads = dependentThreads.get();
		// The failing thread skips itself, so it does not interrupt its own thread.
		ThreadTools.interruptAllExceptOne(threads, this);
	}
	
	public TaskResult<TResult> getTaskResult() {
		return taskResult;
	}
	
	public Callable<TResult> getTask() {
		return task;
	}
	
	// Имя задачи совпадает с именем потока.
	public String getTaskName() {
		return getName();
	}
	
	public static TaskResult<?>[] getResults(ThreadTask<?>... tasks) {
		TaskResult<?>[] results = new TaskResult[tasks.length];
		for (int i = 0; i < tasks.length; ++i) {
			// An entry is null for a task whose run has not finished. A null task in the array
			// throws NullPointerException.
			results[i] = tasks[i].getTaskResult();
		}
		
		return results;
	}
	
	/**
	 * Собирает исключения, произошедшие в задачах.
	 *
	 * @param tasks задачи.
	 *
	 * @return {@code null}, если исключений не было.
	 */
	@ReturnNull
	public static AggregateException tryAggregateExceptions(ThreadTask<?>... tasks) {
		ILineList<Exception> exceptions = new LineList();
		for (ThreadTask<?> task : tasks) {
			TaskResult<?> result = task.getTaskResult();
			// Tasks that have not finished, or that finished without error, contribute nothing.
			if ((result != null) && (result.exception != null)) {
				exceptions.add(result.exception);
			}
		}
		
		if (exceptions.size() == 0) {
			return null;
		}
		
		return new AggregateException(exceptions);
	}
	
	//region ICancellationHandle /
	public void cancel() {
		// This only sets the flag and does not interrupt the thread. The task notices it only by
		// checking, for example through a cancellation checker.
		cancel = true;
	}
	
	@Override
	public boolean isCancelRequested() {
		return cancel;
	}
	//endregion
}
