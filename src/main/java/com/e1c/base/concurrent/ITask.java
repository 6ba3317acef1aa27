/*
 * A named task that gives the Callable it runs.
 */
package com.e1c.base.concurrent;

import java.util.concurrent.Callable;

public interface ITask<TResult> extends ITaskName {
	Callable<TResult> getTask();
}
