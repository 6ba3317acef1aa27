/*
 * Parses date text whose day-month-year order is detected from where the four-digit year sits, and
 * offers a quick check for compact ISO-8601 layouts. parse routes to YearAtLeft or YearAtRight
 * through isYearAtLeft. Both split off an optional time at a space or T, split the date at '/',
 * '\', '.' or '-', and build the fields through parseDateParts. Time parsing is left to TimeTools,
 * and failures surface as ParseException carrying the whole input.
 */
package com.e1c.core.time;

import com.e1c.base.exception.ParseException;
import com.e1c.base.time.DateParts;
import com.e1c.base.time.TimeOfDay;
import com.e1c.core.text.Msg;

import java.util.regex.Pattern;

public final class AnyDate
{
	public static final Pattern dateTimeSep = Pattern.compile("[ Tt]");
	public static final Pattern datePartsSep = Pattern.compile("[/\\\\.\\-]");
	protected static final String dtParseErrorMsg = "Can not parse date and maybe time from the text: '{0}'.";

	/**
	 * "2005-03-10" starts with four digits and a hyphen and goes to YearAtLeft; "10.03.2005" goes
	 * to YearAtRight.
	 */
	public static DateTime parse(String dateTime) throws ParseException
	{
		if (isYearAtLeft(dateTime))
		{
			return YearAtLeft.parse(dateTime);
		} else
		{
			return YearAtRight.parse(dateTime);
		}
	}

	/**
	 * Checks whether the text may be a date in one of ISO-8601 formats, e.g. [20050310], [2005-03-10],
	 * optionally with time separated by SPACE or T, e.g. [20050310 235854.999], [20050310T235854.999].
	 * The date itself is not validated.
	 *
	 * @param text any text
	 * @return True if the text <b>MAYBE</b> date in iso-8601 format
	 */
	public static boolean isMaybeIso8601(String text)
	{
		return DateFormat_Iso8601.findPattern(text, 0) != null;
	}

	/**
	 * Accepts T, t or space only after exactly 8 digits, and a dot only after 14. It spot-checks
	 * the first digits of month (0-1), day (0-3), hour (0-2), minute and second (0-5).
	 * "20050310T235854.999" passes: 8 digits, the separator, 6 more digits, the dot at 14, then 3
	 * digits for a total of 17.
	 */
	public static boolean isCompactIso8601(String dateTime)
	{
		int len = dateTime.length();
		int count = 0;
		boolean millis = false;
		boolean time = false;
		for (int i = 0; i < len; i++)
		{
			char c = dateTime.charAt(i);

			if (c >= '0' && c <= '9')
			{
				count++;
			} else
				switch (c)
				{
					case 'T':
					case 't':
					case ' ':
					{
						if (count != 8)
						{
							return false;
						}
						time = true;
						break;
					}
					case '.':
					{
						if (count != 14)
						{
							return false;
						}
						millis = true;
						break;
					}
					default:
						return false;
				}
		}
		if (count >= 8)
		{
			int m = dateTime.charAt(4) - '0';
			if (m > 1 || m < 0)
			{
				return false;
			}
			int d = dateTime.charAt(6) - '0';
			if (d > 3 || d < 0)
			{
				return false;
			}
		}
		if (time)
		{
			if (count < 12)
			{
				return false;
			}
			int h;
			// The time starts after the single separator at index 8, so the hour is at 9, the
			// minute at 11 and the second at 13.
			h = dateTime.charAt(9) - '0';
			if (h > 2 || h < 0)
			{
				return false;
			}

			int m;
			m = dateTime.charAt(11) - '0';
			if (m > 5 || m < 0)
			{
				return false;
			}
			if (count == 12)
			{
				return !millis;
			}
			if (count < 14)
			{
				return false;
			}
			{
				int s;
				s = dateTime.charAt(13) - '0';
				if (s > 5 || s < 0)
				{
					return false;
				}
			}
			return count == 14 || count == 17 && millis;
		} else
		{
			return count == 8;
		}
	}

	/**
	 * True only for exactly four leading digits followed by a date-part separator; "20050310" and
	 * a bare "2005" give false.
	 */
	public static boolean isYearAtLeft(String dateTime)
	{
		int len = dateTime.length();
		int count = 0;

		for (int i = 0; i < len; i++)
		{
			char c = dateTime.charAt(i);
			if (c >= '0' && c <= '9')
			{
				count++;
			} else
			{
				break;
			}
		}

		if (count == 4)
		{
			if (len > 4)
			{
				String sep = dateTime.substring(4, 5);
				return datePartsSep.matcher(sep).matches();
			}
		}

		return false;
	}

	public static class YearAtLeft
	{
		public static DateTime parse(String dateTime) throws ParseException
		{
			String[] parts = AnyDate.dateTimeSep.split(dateTime);
			if (parts.length == 0 || parts.length > 2)
			{
				throw new ParseException(Msg.make(AnyDate.dtParseErrorMsg, dateTime));
			}
			// <\DATE\>
			String[] strDate = AnyDate.datePartsSep.split(parts[0]);
			if (strDate.length != 3)
			{
				throw new ParseException(Msg.make(AnyDate.dtParseErrorMsg, dateTime));
			}
			DateParts date;
			try
			{
				// Integer.parseInt throws NumberFormatException, an IllegalArgumentException, for
				// non-digit fields, and the catch turns it into a ParseException; time parsing
				// sits outside this try.
				date = AnyDate.parseDateParts(strDate[0], strDate[1], strDate[2], dateTime);
				if (parts.length == 1)
				{
					// if no time specified than return date without time parts
					return DateTime.of(date);
				}
			} catch (IllegalArgumentException e)
			{
				throw new ParseException(Msg.make(AnyDate.dtParseErrorMsg, dateTime), e);
			}
			TimeOfDay time = TimeTools.parseTime(parts[1]);
			return DateTime.of(date, time);
		}
	}

	public static class YearAtRight
	{
		public static DateTime parse(String dateTime) throws ParseException
		{
			String[] parts = AnyDate.dateTimeSep.split(dateTime);
			if (parts.length == 0 || parts.length > 2)
			{
				throw new ParseException(Msg.make(AnyDate.dtParseErrorMsg, dateTime));
			}
			// <\DATE\>
			String[] strDate = AnyDate.datePartsSep.split(parts[0]);
			if (strDate.length != 3)
			{
				throw new ParseException(Msg.make(AnyDate.dtParseErrorMsg, dateTime));
			}
			DateParts date;
			try
			{
				// The text is day first, so "10.03.2005" splits into ["10","03","2005"] and is
				// passed as year 2005, month 3, day 10.
				date = AnyDate.parseDateParts(strDate[2], strDate[1], strDate[0],
						dateTime);
				if (parts.length == 1)
				{
					return DateTime.of(date);
				}
			} catch (IllegalArgumentException e)
			{
				throw new ParseException(Msg.make(AnyDate.dtParseErrorMsg, dateTime), e);
			}
			TimeOfDay time = TimeTools.parseTime(parts[1]);
			return DateTime.of(date, time);
		}
	}

	/**
	 * Checks only lengths: the year must be exactly four characters, and the month and day at most
	 * two.
	 */
	public static DateParts parseDateParts(String year, String month, String day,
			String wholeText) throws ParseException
	{
		if (year.length() != 4 || month.length() > 2 || day.length() > 2)
		{
			throw new ParseException(Msg.make(AnyDate.dtParseErrorMsg, wholeText));
		}

		DateParts parts = new DateParts();
		parts.year = Integer.parseInt(year);
		parts.month = Integer.parseInt(month);
		parts.day = Integer.parseInt(day);

		return parts;
	}

}
