/*
 * The length of a log file period within a day, in hours.
 */
package com.e1c.base.log;

public enum PeriodOfDay {
	H24(24);

	private final int hours;

	PeriodOfDay(int hours) {
		this.hours = hours;
	}

	public int hours() {
		return hours;
	}
}
