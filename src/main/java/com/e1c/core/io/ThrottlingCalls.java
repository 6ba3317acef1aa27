/*
 * Keeps a run of calls within a number of calls per second: call n of the run may start no earlier
 * than n / callsPerSecond seconds after the first, and throttleNextCall sleeps until then. Waits
 * shorter than a millisecond are skipped and made up by later ones, since the schedule is counted
 * from the first call.
 */
package com.e1c.core.io;

import com.e1c.core.concurrent.ThreadSleep;

import java.util.concurrent.CancellationException;

public class ThrottlingCalls {
	protected final int callsPerSecond;
	protected long startNanos;
	protected long calls = 0;

	public ThrottlingCalls(int callsPerSecond) {
		this.callsPerSecond = callsPerSecond;
	}

	/**
	 * Waits, if needed, until the next call is due.
	 * @return milliseconds slept, 0 when the call may go at once.
	 */
	public int throttleNextCall() throws CancellationException {
		long now = System.nanoTime();
		if (calls == 0) {
			startNanos = now;
		}
		long due = startNanos + calls * 1_000_000_000L / callsPerSecond;
		calls++;
		long waitMillis = (due - now) / 1_000_000L;
		if (waitMillis <= 0) {
			return 0;
		}
		int wait = (int) Math.min(Integer.MAX_VALUE, waitMillis);
		ThreadSleep.sleepCancelable(wait);
		return wait;
	}
}
