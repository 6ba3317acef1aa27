/*
 * How long one log file is written before the next one starts: a day, a week from Monday, or a
 * calendar month.
 */
package com.e1c.core.io;

public enum FileRotatePeriod {
	DAY,
	WEEK,
	MONTH
}
