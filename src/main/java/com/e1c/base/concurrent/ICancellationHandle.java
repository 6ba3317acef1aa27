/*
 * Asks a running task to stop; the task checks isCancelRequested and ends itself.
 */
package com.e1c.base.concurrent;

public interface ICancellationHandle {
	void cancel();

	boolean isCancelRequested();
}
