/*
 * The result of a task that runs elsewhere; getValue waits for it and rethrows its failure.
 */
package com.e1c.base.concurrent;

public interface IFuture<TResult> extends ICancellationHandle {
	boolean isDone();

	TResult getValue() throws Exception;

	/** Waits at most timeoutMillis; 0, a negative value or Long.MAX_VALUE waits without limit. */
	TResult getValue(long timeoutMillis) throws Exception;
}
