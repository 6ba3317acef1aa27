/*
 * An instant in time held as milliseconds since the UTC epoch, with shifts and period starts that
 * return new instances; ordered by the instant.
 */
package com.e1c.base.time;

public interface IDateTime extends Comparable<IDateTime> {
	long toEpochMilli();

	IDateTime plusMonths(int months);

	IDateTime plusDays(int days);

	IDateTime plusHours(int hours);

	IDateTime plusSeconds(int seconds);

	IDateTime plusMillis(long millis);

	IDateTime getBeginOfDay();

	IDateTime getBeginOfMonth();
}
