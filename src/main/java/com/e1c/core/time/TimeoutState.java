/*
 * Compares the time elapsed since construction against a timeout. endTime moves only when refresh
 * is called, so the checks report the last reading, not the live clock. remain goes negative past
 * the timeout.
 */
package com.e1c.core.time;

public final class TimeoutState {
	private final long startTime = System.currentTimeMillis();
	private long endTime = this.startTime;
	private final long timeout;

	public TimeoutState(long timeoutMillis) {
		this.timeout = timeoutMillis;
	}

	public long startTime() {
		return this.startTime;
	}

	public long endTime() {
		return this.endTime;
	}

	public TimeoutState refresh() {
		this.endTime = System.currentTimeMillis();
		return this;
	}

	public boolean isTimeout() {
		return this.endTime - this.startTime >= this.timeout;
	}

	public int remain() {
		return (int) (this.timeout - (this.endTime - this.startTime));
	}

	public int elapsed() {
		return (int) (this.endTime - this.startTime);
	}
}
