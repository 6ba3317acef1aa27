/*
 * Counting signal that threads block on until another thread calls signal or signalAll. The field
 * signaled counts unconsumed signals, pending counts threads currently inside wait, and toAll
 * records whether the latest signal was a broadcast.
 */
package com.e1c.core.concurrent;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act;

public class WaitSignal {

	protected int signaled = 0;
	protected boolean toAll = false;
	protected int pending = 0;

	public synchronized boolean signaled() {
		return signaled > 0;
	}

	public synchronized int signalsCount() {
		return signaled;
	}

	public synchronized void await() throws InterruptedException {
		// we can not return on interrupt signal
		while (0 == signaled) {
			pending++;
			try {
				wait();
			} finally {
				// Also on interruption, or the count of waiters stays too high.
				pending--;
			}
		}
		if (toAll) {
			// After signalAll only the last woken waiter consumes the count, so one count releases
			// all. Example: three waiters and one signalAll; the first two wake at pending 2 and 1
			// and leave the count at 1, and the third sees pending 0 and takes it to 0.
			if (pending == 0 && signaled > 0) {
				--signaled;
			}
		} else {
			if (signaled > 0) {
				--signaled;
			}
		}
	}

	public synchronized boolean await(long timeoutMillis, Act signaled) throws InterruptedException {
		boolean timeout = false;
		long before = System.currentTimeMillis();
		// Each pass subtracts the time spent in wait, so wakeups without a signal do not extend
		// the total timeout.
		while (0 == this.signaled) {
			pending++;
			try {
				wait(timeoutMillis);
			} finally {
				pending--;
			}
			long after = System.currentTimeMillis();
			if (this.signaled > 0)
				break;
			long passed = after - before;
			before = after;
			if (timeoutMillis <= passed) {
				timeout = true;
				break;
			}
			timeoutMillis -= passed;
		}
		// A timeout returns without consuming any signal.
		if (timeout) {
			return false;
		}
		if (toAll) {
			if (pending == 0 && this.signaled > 0) {
				--this.signaled;
			}
		} else {
			if (this.signaled > 0) {
				--this.signaled;
			}
		}
		// The callback runs while the monitor is still held, so no signal can change the count
		// during it.
		if (signaled != null) {
			try {
				signaled.apply();
			} catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		}
		return true;
	}

	public boolean await(long timeoutMillis) throws InterruptedException {
		return await(timeoutMillis, null);
	}

	public synchronized void signal() {
		++signaled;
		toAll = false;
		notify();
	}

	public synchronized void signalAll() {
		++signaled;
		toAll = true;
		notifyAll();
	}
}
