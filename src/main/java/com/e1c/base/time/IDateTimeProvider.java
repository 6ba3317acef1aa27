/*
 * A source of the current time, so a clock can be replaced where time is read.
 */
package com.e1c.base.time;

public interface IDateTimeProvider {
	IDateTime currentTime();
}
