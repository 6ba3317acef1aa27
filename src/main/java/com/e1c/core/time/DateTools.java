/*
 * Static helpers that keep DateFormat instances aligned with a time zone, set the window used for
 * two-digit years, and parse short dates strictly. A short date is accepted only when formatting
 * the parsed result again gives back the input. A two-character length difference is also accepted
 * when every separated part of the shorter text appears in the longer one.
 */
package com.e1c.core.time;

import com.e1c.meta.ReturnNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateTools {

	/**
	 * Zones with the same ID count as equal, and two nulls count as equal too.
	 */
	public static boolean equalTimeZones(TimeZone tz1, TimeZone tz2) {
		if (tz1 == tz2)
			return true;
		if (tz1 == null || tz2 == null)
			return false;
		return tz1.getID().equals(tz2.getID());
	}

	public static boolean updateTimeZone(DateFormat dateFormat) {
		return updateTimeZone(dateFormat, TimeZone.getDefault());
	}

	/**
	 * Returns true only when the format was changed; a format without a calendar gets a new one in
	 * the target zone.
	 */
	public static boolean updateTimeZone(DateFormat dateFormat,
			TimeZone newTimeZone) {
		if (dateFormat == null)
			return false;
		final Calendar calendar = dateFormat.getCalendar();
		if (null == calendar) {
			dateFormat.setCalendar(Calendar.getInstance(newTimeZone));
			return true;
		}else if (!equalTimeZones(calendar.getTimeZone(), newTimeZone)) {
			dateFormat.setTimeZone(newTimeZone);
			return true;
		}
		return false;
	}

	public static void setTwoDigitYearRelativeStart(SimpleDateFormat dateFormat,
			int relativeYears) {
		// Brings the offset into -99..0, e.g. 20 becomes -80 and 150 becomes -50. The two-digit
		// window then starts that many years before today and covers the next hundred years.
		relativeYears %= 100;
		if (relativeYears > 0)
			relativeYears -= 100;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.YEAR, relativeYears);
		dateFormat.set2DigitYearStart(calendar.getTime());
	}

	@ReturnNull
	public static Date tryParseShortDate(DateFormat dateFormat, String date) {
		if (dateFormat == null)
			return null;
		try {
			Date dt = dateFormat.parse(date);
			String checkDate = dateFormat.format(dt);
			// A difference of 2 covers a four-digit year against a two-digit one, e.g. input
			// "1/2/24" formatted as "1/2/2024".
			int lengthDiff = checkDate.length() - date.length();
			if (lengthDiff == 0 && date.equals(checkDate))
				return dt;
			if (lengthDiff == 2 && isAllDatePartsExists(date, checkDate))
				return dt;
			if (lengthDiff == -2 && isAllDatePartsExists(checkDate, date))
				return dt;
			return null;
		} catch (ParseException e) {
			return null;
		}
	}
	private static boolean isAllDatePartsExists(String originDate,
			String resultDate) {
		// Each part only needs to appear somewhere in the other text; its position is not checked.
		final String[] parts = AnyDate.datePartsSep.split(originDate);
		for (String part : parts) {
			if (!resultDate.contains(part))
				return false;
		}
		return true;
	}

	public static boolean isShortToMediumDate(String shortDate,
			String middleDate) {
		// The first branch matches month/day/year, e.g. "01/02/24" with "01/02/2024". The second
		// matches year-first text, e.g. "24.01.02" with "2024.01.02", where the short year must
		// appear at index 2.
		if (shortDate.length() != 8 || middleDate.length() != 10)
			return false;
		// eng date m/d/y
		if (middleDate.charAt(0) == shortDate.charAt(0)) {
			String monthDay = shortDate.substring(0, 6);
			if (middleDate.startsWith(monthDay)) {
				String year = shortDate.substring(6, 8);
				if (middleDate.endsWith(year)) {
					return true;
				}
			}
		}
		if (middleDate.charAt(9) == shortDate.charAt(7)) {
			String monthDay = shortDate.substring(2, 8);
			if (middleDate.endsWith(monthDay)) {
				String year = shortDate.substring(0, 2);
				if (middleDate.startsWith(year, 2)) {
					return true;
				}
			}
		}
		return false;
	}

}
