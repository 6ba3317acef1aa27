/*
 * Parses a clock time of day, either with colons (H:mm, H:mm:ss, H:mm:ss.SSS) or compact
 * (HHmm, HHmmss, HHmmss.SSS); the fraction holds 1 to 3 digits of a second. Fields out of range
 * and any other text raise ParseException.
 */
package com.e1c.core.time;

import com.e1c.base.exception.ParseException;
import com.e1c.base.time.TimeOfDay;
import com.e1c.core.text.Msg;

public final class TimeTools {
	static final String timeParseErrorMsg = "Can not parse time from the text: '{0}'.";

	public static TimeOfDay parseTime(String text) throws ParseException {
		String clock = text;
		int millis = 0;
		int dot = text.indexOf('.');
		if (dot >= 0) {
			String frac = text.substring(dot + 1);
			if (frac.isEmpty() || frac.length() > 3 || !isDigits(frac))
				throw error(text);
			millis = Integer.parseInt((frac + "00").substring(0, 3));
			clock = text.substring(0, dot);
		}
		String h, m, s = null;
		if (clock.indexOf(':') >= 0) {
			String[] parts = clock.split(":", -1);
			if (parts.length < 2 || parts.length > 3 || parts[0].isEmpty() || parts[0].length() > 2
					|| parts[1].length() != 2 || parts.length == 3 && parts[2].length() != 2)
				throw error(text);
			h = parts[0];
			m = parts[1];
			if (parts.length == 3)
				s = parts[2];
		} else if (clock.length() == 4 || clock.length() == 6) {
			h = clock.substring(0, 2);
			m = clock.substring(2, 4);
			if (clock.length() == 6)
				s = clock.substring(4);
		} else {
			throw error(text);
		}
		// A fraction needs seconds before it.
		if (dot >= 0 && s == null)
			throw error(text);
		if (!isDigits(h) || !isDigits(m) || s != null && !isDigits(s))
			throw error(text);
		int hour = Integer.parseInt(h);
		int min = Integer.parseInt(m);
		int sec = s == null ? 0 : Integer.parseInt(s);
		if (hour > 23 || min > 59 || sec > 59)
			throw error(text);
		return new TimeOfDay(hour, min, sec, millis);
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	private static ParseException error(String text) {
		return new ParseException(Msg.make(timeParseErrorMsg, text));
	}
}
