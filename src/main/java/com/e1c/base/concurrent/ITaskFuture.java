/*
 * The future of a submitted task, which also names the task and gives its result or failure.
 */
package com.e1c.base.concurrent;

public interface ITaskFuture<TResult> extends IFuture<TResult>, ITask<TResult> {
	/** Waits for the task and gives its value or its exception; never throws. */
	TaskResult<TResult> getResult();
}
