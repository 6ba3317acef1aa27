/*
 * A span of time held in nanoseconds; its text is the ISO-8601 duration form, e.g. PT1.5S.
 */
package com.e1c.base.time;

public final class Duration {
	private final long nanos;

	private Duration(long nanos) {
		this.nanos = nanos;
	}

	public static Duration ofNanos(long nanos) {
		return new Duration(nanos);
	}

	public static Duration ofMillis(long millis) {
		return new Duration(Math.multiplyExact(millis, 1000000L));
	}

	public long toNanos() {
		return nanos;
	}

	@Override
	public String toString() {
		return java.time.Duration.ofNanos(nanos).toString();
	}
}
