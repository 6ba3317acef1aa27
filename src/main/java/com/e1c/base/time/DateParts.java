/*
 * The date fields of a calendar day as plain numbers: year, month 1-12 and day of month.
 */
package com.e1c.base.time;

public class DateParts {
	public int year;
	public int month;
	public int day;
}
