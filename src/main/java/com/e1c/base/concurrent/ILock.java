/*
 * A lock held by the current thread between lock and unlock.
 */
package com.e1c.base.concurrent;

import java.util.concurrent.CancellationException;

public interface ILock {
	/** Waits for the lock, ignoring interrupts. */
	void uninterruptibleLock();

	/** Waits for the lock; an interrupt ends the wait with CancellationException. */
	void lock() throws CancellationException;

	void unlock();
}
