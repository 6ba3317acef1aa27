/*
 * A read/write lock pair whose locks can be tried.
 */
package com.e1c.base.concurrent;

public interface IReadWriteTryLock extends IReadWriteLock {
	@Override
	ITryLock readLock();

	@Override
	ITryLock writeLock();
}
