/*
 * A pair of locks: a shared one for readers and an exclusive one for writers.
 */
package com.e1c.base.concurrent;

public interface IReadWriteLock {
	ILock readLock();

	ILock writeLock();
}
