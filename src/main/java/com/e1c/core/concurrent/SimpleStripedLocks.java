/*
 * A fixed set of monitor objects picked by hash, so that work on the same key synchronizes on the
 * same object without a lock per key.
 */
package com.e1c.core.concurrent;

public class SimpleStripedLocks {
	protected final Object[] locks;

	public SimpleStripedLocks() {
		this(64);
	}

	public SimpleStripedLocks(int stripes) {
		locks = new Object[stripes];
		for (int i = 0; i < stripes; i++)
			locks[i] = new Object();
	}

	public Object get(int hash) {
		return locks[Math.floorMod(hash, locks.length)];
	}
}
