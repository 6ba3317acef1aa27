/*
 * A clock time within one day: hour, minute, second and millisecond, with no date or zone.
 */
package com.e1c.base.time;

public final class TimeOfDay {
	public final int hour;
	public final int min;
	public final int sec;
	public final int millis;

	public TimeOfDay(int hour, int min, int sec, int millis) {
		this.hour = hour;
		this.min = min;
		this.sec = sec;
		this.millis = millis;
	}

	/**
	 * Splits milliseconds since midnight into the clock fields; the value must lie within one day.
	 */
	public static TimeOfDay ofMillis(long millisOfDay) {
		if (millisOfDay < 0 || millisOfDay >= 86400000L)
			throw new IllegalArgumentException("Milliseconds of a day out of range: " + millisOfDay);
		int ms = (int) millisOfDay;
		return new TimeOfDay(ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}
}
