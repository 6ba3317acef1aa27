/*
 * Holds one instant as milliseconds since the UTC epoch, as an immutable value that also serves as
 * a Number. Calendar fields are read and written through a new Calendar built for each call. That
 * Calendar uses the JVM default time zone, except in the factory that takes a zone. Every changing
 * operation returns a new DateTime and leaves this one as it was. Date-only factories check fields
 * strictly, while the others roll out-of-range fields over.
 */
package com.e1c.core.time;

import com.e1c.base.time.DateParts;
import com.e1c.base.time.Duration;
import com.e1c.base.time.IDateTime;
import com.e1c.base.time.TimeOfDay;
import com.e1c.meta.PassNull;
import com.e1c.meta.Threadsafe;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@Threadsafe
public final class DateTime extends Number implements IDateTime {
	/**
	 * The only state; every calendar view and every derived instance is computed from it.
	 */
	private final long epochMilli;

	private static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	/**
	 * Leniency is set explicitly so setDate and setTime roll overflowing fields forward, e.g.
	 * setDate(2023, 4, 31) yields 1 May.
	 */
	private static Calendar getCalendar(long utcEpochMilli) {
		Calendar calendar = getCalendar();
		calendar.setLenient(true);
		calendar.setTimeInMillis(utcEpochMilli);
		return calendar;
	}

	public DateTime(long utcEpochMilli) {
		this.epochMilli = utcEpochMilli;
	}

	public DateTime(Date time) {
		this.epochMilli = time.getTime();
	}

	public DateTime(IDateTime time) {
		this.epochMilli = time.toEpochMilli();
	}

	/**
	 * Month is 1-based and the result is local midnight; with leniency off, an invalid date such
	 * as (2023, 2, 29) throws IllegalArgumentException when getTimeInMillis computes the fields.
	 */
	public static DateTime of(int year, int month, int dayOfMonth)
			throws IllegalArgumentException {
		Calendar cal = getCalendar();
		cal.setLenient(false);
		cal.set(year, month - 1, dayOfMonth, 0, 0, 0);
		// set(y, m, d, h, m, s) leaves the milliseconds taken from the current clock, so they must
		// be cleared here.
		cal.set(Calendar.MILLISECOND, 0);
		return new DateTime(cal.getTimeInMillis());
	}

	/**
	 * Same strict rules, but midnight is taken in the given zone instead of the default one.
	 */
	public static DateTime of(int year, int month, int dayOfMonth, TimeZone zone)
			throws IllegalArgumentException {
		Calendar cal = Calendar.getInstance(zone);
		cal.setLenient(false);
		cal.set(year, month - 1, dayOfMonth, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new DateTime(cal.getTimeInMillis());
	}

	public static DateTime of(DateParts date) throws IllegalArgumentException {
		Calendar cal = getCalendar();
		cal.setLenient(false);
		cal.set(date.year, date.month - 1, date.day, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new DateTime(cal.getTimeInMillis());
	}

	/**
	 * The calendar stays lenient here, so hour 24 gives midnight of the following day instead of
	 * an exception.
	 */
	public static DateTime of(int year, int month, int dayOfMonth, int hour,
			int min, int sec, int millis) {
		Calendar cal = getCalendar();
		cal.set(year, month - 1, dayOfMonth, hour, min, sec);
		cal.set(Calendar.MILLISECOND, millis);
		return new DateTime(cal.getTimeInMillis());
	}

	public static DateTime of(int year, int month, int dayOfMonth,
			TimeOfDay time) {
		Calendar cal = getCalendar();
		cal.set(year, month - 1, dayOfMonth, time.hour, time.min, time.sec);
		cal.set(Calendar.MILLISECOND, time.millis);
		return new DateTime(cal.getTimeInMillis());
	}

	public static DateTime of(DateParts date, TimeOfDay time) {
		Calendar cal = getCalendar();
		cal.set(date.year, date.month - 1, date.day, time.hour, time.min,
				time.sec);
		cal.set(Calendar.MILLISECOND, time.millis);
		return new DateTime(cal.getTimeInMillis());
	}

	/**
	 * Null in gives null out, so optional dates can be passed straight through.
	 */
	@PassNull
	public static DateTime of(Date time) {
		if (time == null)
			return null;
		return new DateTime(time);
	}

	public static DateTime of(long utcEpochMilli) {
		return new DateTime(utcEpochMilli);
	}

	public static DateTime now() {
		return new DateTime(System.currentTimeMillis());
	}

	public int getYear() {
		return getYear(getCalendar(epochMilli));
	}

	public int getMonth() {
		return getMonth(getCalendar(epochMilli));
	}

	public int dayOfMonth() {
		return getDayOfMonth(getCalendar(epochMilli));
	}

	public int getDayOfYear() {
		return getCalendar(epochMilli).get(Calendar.DAY_OF_YEAR);
	}

	public int getHour() {
		return getCalendar(epochMilli).get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return getCalendar(epochMilli).get(Calendar.MINUTE);
	}

	public int getSecond() {
		return getCalendar(epochMilli).get(Calendar.SECOND);
	}

	public int getMillisecond() {
		return getCalendar(epochMilli).get(Calendar.MILLISECOND);
	}

	/**
	 * Instance factory that ignores this value, letting a DateTime act as its own source of new
	 * instances.
	 */
	public IDateTime current() {
		return create(System.currentTimeMillis());
	}

	public IDateTime create(long utcEpochMilli) {
		return new DateTime(utcEpochMilli);
	}

	@Override
	public long toEpochMilli() {
		return epochMilli;
	}

	/**
	 * Month is 1-based; the time-of-day fields are kept from this instant.
	 */
	public IDateTime setDate(int year, int month, int dayOfMonth) {
		Calendar cal = getCalendar(epochMilli);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, dayOfMonth);
		return new DateTime(cal.getTimeInMillis());
	}

	/**
	 * Keeps the local date and replaces only the clock fields, in the default zone.
	 */
	public IDateTime setTime(int hour, int minute, int second, int millisecond) {
		Calendar cal = getCalendar(epochMilli);
		setTime(cal, hour, minute, second, millisecond);
		return new DateTime(cal.getTimeInMillis());
	}

	@Override
	public IDateTime plusMonths(int months) {
		Calendar cal = getCalendar(epochMilli);
		cal.add(Calendar.MONTH, months);
		return new DateTime(cal.getTimeInMillis());
	}

	public IDateTime plusYears(int years) {
		Calendar cal = getCalendar(epochMilli);
		cal.add(Calendar.YEAR, years);
		return new DateTime(cal.getTimeInMillis());
	}

	/**
	 * Adds a fixed 86,400,000 ms per day, so across a daylight-saving change the local clock time
	 * shifts by the offset difference; multiplying by a long keeps large counts from overflowing
	 * int.
	 */
	@Override
	public IDateTime plusDays(int days) {
		return new DateTime(toEpochMilli() + 86400000L * days);
	}

	@Override
	public DateTime plusHours(int hours) {
		return new DateTime(
				toEpochMilli() + 3600000L * hours);
	}

	@Override
	public DateTime plusSeconds(int seconds) {
		return new DateTime(
				toEpochMilli() + 1000L * seconds);
	}

	@Override
	public DateTime plusMillis(long millis) {
		return new DateTime(toEpochMilli() + millis);
	}

	@Override
	public IDateTime getBeginOfDay() {
		// Local midnight of the same date in the default zone.
		Calendar cal = getCalendar(epochMilli);
		setBeginOfDay(cal);
		return new DateTime(cal.getTimeInMillis());
	}

	@Override
	public IDateTime getBeginOfMonth() {
		// Rebuilt through the strict date-only factory, so the result is midnight on day 1.
		Calendar cal = getCalendar(epochMilli);
		return of(getYear(cal), getMonth(cal), 1);
	}

	/**
	 * Positive when this instant is later than the argument.
	 */
	public Duration minus(IDateTime time) {
		return Duration.ofMillis(toEpochMilli() - time.toEpochMilli());
	}

	/**
	 * Milliseconds since local midnight, e.g. 13:30:00.000 gives 48,600,000.
	 */
	public Duration getTimeOfDay() {
		Calendar cal = getCalendar(epochMilli);
		setBeginOfDay(cal);
		return Duration.ofMillis(toEpochMilli() - cal.getTimeInMillis());
	}

	@Override
	public int compareTo(IDateTime o) {
		final long t1 = toEpochMilli();
		final long t2 = o.toEpochMilli();
		return t1 < t2 ? -1 : t1 == t2 ? 0 : 1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The class check means only another DateTime can be equal, and then only with the same
		// epoch milliseconds.
		if (o == null || getClass() != o.getClass())
			return false;

		if (o instanceof IDateTime) {
			return ((IDateTime) o).toEpochMilli() == toEpochMilli();
		}
		if (o instanceof Date) {
			return ((Date) o).getTime() == toEpochMilli();
		}
		if (o instanceof Number) {
			return ((Number) o).longValue() == toEpochMilli();
		}
		return false;
	}

	@Override
	public int hashCode() {
		final long ht = toEpochMilli();
		return (int) ht ^ (int) (ht >> 32);
	}

	@Override
	public String toString() {
		return DateFormat_Iso8601.longStd().format(this);
	}

	@Override
	public int intValue() {
		return (int) toEpochMilli();
	}

	@Override
	public long longValue() {
		return toEpochMilli();
	}

	@Override
	public float floatValue() {
		return toEpochMilli();
	}

	@Override
	public double doubleValue() {
		return toEpochMilli();
	}

	/**
	 * Mutates the given calendar in place and returns it for chaining; the date fields are
	 * untouched.
	 */
	public static Calendar setBeginOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public static Calendar setTime(Calendar cal, int hour, int minute,
			int second, int millisecond) {
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, millisecond);
		return cal;
	}

	public static int getYear(Calendar cal) {
		return cal.get(Calendar.YEAR);
	}

	/**
	 * Calendar months are 0-based, so March (2) becomes 3.
	 */
	public static int getMonth(Calendar cal) {
		return cal.get(Calendar.MONTH) + 1;
	}

	public static int getDayOfMonth(Calendar cal) {
		return cal.get(Calendar.DATE);
	}
}
