/*
 * Builds DateTime values, shifts them, and formats and parses them in ISO 8601 and other
 * day-month-year forms. Also checks two-digit year windows, time zone offsets, TimeoutState and
 * narrowing to int.
 */
package com.e1c.core.time;

import com.e1c.base.exception.ParseException;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.*;

class DateTimeTest {
	@Test
	void makeShiftFormatParseAndTimeout() throws Exception {
		DateTime d = DateTime.of(2024, 1, 31, 13, 30, 15, 250);
		assertEquals("2024-01-31T13:30:15", d.toString());
		// January 31 plus one month is clamped to February 29, since 2024 is a leap year.
		assertEquals("2024-02-29T13:30:15", d.plusMonths(1).toString());
		assertEquals(DateTime.of(2024, 2, 1), d.plusDays(1).getBeginOfDay());
		// 13 h 30 min 15.25 s is 48,615,250 ms, and times 10^6 gives nanoseconds.
		assertEquals(48615250L * 1000000, d.getTimeOfDay().toNanos());
		// shortExt writes the basic form without separators but keeps the milliseconds.
		assertEquals("20240131T133015.250", DateFormat_Iso8601.shortExt().format(d));
		// longExt parses the extended form, the basic form and the space-separated form to the
		// same instant.
		for (String s : new String[] {"2024-01-31T13:30:15.250", "20240131T133015.250", "2024-01-31 13:30:15.250"})
			assertEquals(d.toEpochMilli(), DateFormat_Iso8601.longExt().parse(s).getTime(), s);

		assertEquals(DateTime.of(2005, 3, 10), AnyDate.parse("10.03.2005"));
		assertEquals(DateTime.of(2005, 3, 10), AnyDate.parse("2005-03-10"));
		assertEquals(DateTime.of(2005, 3, 10, 23, 58, 54, 999), AnyDate.parse("10/03/2005 23:58:54.999"));

		// After 250 ms a 200 ms limit has passed, yet isTimeout stays false until refresh is
		// called.
		TimeoutState t = new TimeoutState(200);
		Thread.sleep(250);
		assertFalse(t.isTimeout());
		assertTrue(t.refresh().isTimeout());
		assertTrue(t.remain() <= 0);
	}

	@Test
	void badDateTextRaisesParseException() {
		// Month 13, February 31, a two-digit year, letters, hour 25 and non-date text all throw.
		for (String s : new String[] {"2005-13-10", "31.02.2005", "10.03.05", "10.xx.2005", "2005-03-10 25:00", "abc"})
			assertThrows(ParseException.class, () -> AnyDate.parse(s), s);
	}

	@Test
	void twoDigitYears() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yy");
		// With a start 10 years back, a year 5 years ago stays in the past, while one 15 years ago
		// wraps forward to the current year plus 85.
		DateTools.setTwoDigitYearRelativeStart(f, -10);
		Calendar cal = Calendar.getInstance();
		cal.setTime(DateTools.tryParseShortDate(f, String.format("01.06.%02d", (year - 5) % 100)));
		assertEquals(year - 5, cal.get(Calendar.YEAR));
		cal.setTime(DateTools.tryParseShortDate(f, String.format("01.06.%02d", (year - 15) % 100)));
		assertEquals(year + 85, cal.get(Calendar.YEAR));
		// A day that rolls over does not format back to the same text.
		assertNull(DateTools.tryParseShortDate(f, "31.02.24"));
		// A four-digit year is accepted by the yy pattern.
		assertNotNull(DateTools.tryParseShortDate(f, "01.02.2024"));
	}

	@Test
	void timeZones() {
		long utc = DateTime.of(2024, 1, 1, TimeZone.getTimeZone("UTC")).toEpochMilli();
		assertEquals(1704067200000L, utc);
		// Midnight at GMT+3 is three hours before midnight UTC.
		assertEquals(utc - 3 * 3600000L, DateTime.of(2024, 1, 1, TimeZone.getTimeZone("GMT+03:00")).toEpochMilli());
		Date at = new Date(utc);
		assertEquals("2024-01-01 00:00", DateFormatters.get("yyyy-MM-dd HH:mm", TimeZone.getTimeZone("UTC")).get().format(at));
		// A formatter can be looked up by TimeZone or by zone ID text, and both give the same wall
		// time.
		assertEquals("2024-01-01 03:00", DateFormatters.get("yyyy-MM-dd HH:mm", "GMT+03:00").get().format(at));
	}

	@Test
	void intValueNarrowsLikeNumber() {
		DateTime d = DateTime.of(2024, 1, 31, 13, 30, 15, 250);
		// intValue truncates the epoch milliseconds as an int cast does.
		assertEquals((int) d.toEpochMilli(), d.intValue());
	}
}
