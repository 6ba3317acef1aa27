/*
 * A lock that can also be tried without waiting, or with a bounded wait.
 */
package com.e1c.base.concurrent;

import java.util.concurrent.CancellationException;

public interface ITryLock extends ILock {
	boolean tryLock();

	boolean tryLock(int timeoutMillis) throws CancellationException;
}
