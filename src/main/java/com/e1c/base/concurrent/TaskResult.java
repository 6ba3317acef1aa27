/*
 * How a task ended: its value, or the exception it threw.
 */
package com.e1c.base.concurrent;

import java.util.concurrent.Callable;

public class TaskResult<TResult> {
	public final Callable<TResult> task;
	public final Exception exception;
	public final TResult result;

	public TaskResult(Callable<TResult> task, Exception exception, TResult result) {
		this.task = task;
		this.exception = exception;
		this.result = result;
	}
}
