/*
 * Runs tasks on threads of its own and gives a future for each.
 */
package com.e1c.base.concurrent;

import java.io.Closeable;
import java.util.concurrent.Callable;

public interface ITaskExecutor extends Closeable {
	<TResult> ITaskFuture<TResult> submit(Callable<TResult> task);

	@Override
	void close();
}
