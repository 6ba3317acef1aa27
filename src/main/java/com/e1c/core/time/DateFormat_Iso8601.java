/*
 * Adapts java.text.DateFormat to a fixed family of ISO-8601 layouts. Formatting uses the pattern
 * the instance was built with, while parsing detects the input's layout with findPattern and
 * ignores that pattern. Both paths fetch a pattern-keyed supplier from DateFormatters on each call
 * and delegate to the DateFormat it yields. Shared instances live in holder classes, which the JVM
 * initialises on first access.
 */
package com.e1c.core.time;

import com.e1c.base.time.IDateTime;
import com.e1c.meta.Fast;
import com.e1c.meta.Singleton;
import com.e1c.meta.Threadsafe;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Objects;

@Threadsafe
public class DateFormat_Iso8601 extends DateFormat
{
	protected final String formatPattern;

	protected DateFormat_Iso8601(String formatPattern)
	{
		this.formatPattern = Objects.requireNonNull(formatPattern);
	}

	@Fast
	@Singleton
	public static DateFormat_Iso8601 shortStd()
	{
		return ShortStd.Instance;
	}

	/**
	 * Returns the very object shortExt returns, which formats with milliseconds.
	 */
	@Fast
	@Singleton
	public static DateFormat_Iso8601 logShort()
	{
		return LogShort.Instance;
	}

	@Fast
	@Singleton
	public static DateFormat_Iso8601 shortExt()
	{
		return ShortExt.Instance;
	}

	@Fast
	@Singleton
	public static DateFormat_Iso8601 longStd()
	{
		return LongStd.Instance;
	}

	@Fast
	@Singleton
	public static DateFormat_Iso8601 longExt()
	{
		return LongExt.Instance;
	}

	/**
	 * DateFormat.format(Date) ends here, so format(long) and format(IDateTime) use the same
	 * pattern.
	 */
	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
	{
		DateFormat df = DateFormatters.get(formatPattern).get();
		return df.format(date, toAppendTo, fieldPosition);
	}

	public final String format(long date)
	{
		return format(new Date(date));
	}

	public final String format(IDateTime date)
	{
		return format(new Date(date.toEpochMilli()));
	}

	/**
	 * Returns null when no layout fits at the parse position; DateFormat.parse(String) then throws
	 * ParseException.
	 */
	@Override
	public Date parse(String source, ParsePosition pos)
	{
		String pattern = findPattern(source, pos.getIndex());
		if (pattern == null)
		{
			return null;
		}
		DateFormat df = DateFormatters.get(pattern).get();
		return df.parse(source, pos);
	}

	public static boolean isMaybeIso8601(String text)
	{
		return findPattern(text, 0) != null;
	}

	public static boolean isMaybeIso8601(String text, int start)
	{
		return findPattern(text, start) != null;
	}

	/**
	 * Guesses a SimpleDateFormat pattern from characters at fixed offsets from i, longer layouts
	 * first, and leaves full validation to the real parse. Exactly 8 remaining characters give
	 * "yyyyMMdd", and fewer give null.
	 */
	public static String findPattern(String source, int i)
	{
		int len = source.length() - i;
		if (len == 8)
		{
			return "yyyyMMdd";
		} else if (len < 8)
		{
			return null;
		}
		// For "2005-03-10T23:58:54" the length is 19, offset 16 holds ':' and offset 10 holds 'T',
		// giving "yyyy-MM-dd'T'HH:mm:ss". When no extended layout fits, the compact checks below
		// still run.
		if (source.charAt(i + 4) == '-')
		{
			//yyyy-MM-dd HH:mm:ss.SSS
			if (len >= 23 && source.charAt(i + 19) == '.')
			{
				char c = source.charAt(i + 10);
				if (c == 'T')
				{
					return "yyyy-MM-dd'T'HH:mm:ss.SSS";
				} else if (c == 't')
				{
					return "yyyy-MM-dd't'HH:mm:ss.SSS";
				} else if (c == ' ')
				{
					return "yyyy-MM-dd HH:mm:ss.SSS";
				}
			}
			//yyyy-MM-dd HH:mm:ss
			if (len >= 19 && source.charAt(i + 16) == ':')
			{
				char c = source.charAt(i + 10);
				if (c == 'T')
				{
					return "yyyy-MM-dd'T'HH:mm:ss";
				} else if (c == 't')
				{
					return "yyyy-MM-dd't'HH:mm:ss";
				} else if (c == ' ')
				{
					return "yyyy-MM-dd HH:mm:ss";
				}
			}
			//yyyy-MM-dd HH:mm
			if (len >= 16 && source.charAt(i + 13) == ':')
			{
				char c = source.charAt(i + 10);
				if (c == 'T')
				{
					return "yyyy-MM-dd'T'HH:mm";
				} else if (c == 't')
				{
					return "yyyy-MM-dd't'HH:mm";
				} else if (c == ' ')
				{
					return "yyyy-MM-dd HH:mm";
				}
			}
			//yyyy-MM-dd
			if (len >= 10 && source.charAt(i + 7) == '-')
			{
				return "yyyy-MM-dd";
			}
		}

		// "20050310T235854.999" has '.' at offset 15, a digit at 16 and 'T' at 8, so it maps to
		// "yyyyMMdd'T'HHmmss.SSS".
		if (len >= 19 && source.charAt(i + 15) == '.')
		{
			char c = source.charAt(i + 16);
			if (c >= '0' && c <= '9')
			{
				c = source.charAt(i + 8);
				if (c == 'T')
				{
					return "yyyyMMdd'T'HHmmss.SSS";
				} else if (c == 't')
				{
					return "yyyyMMdd't'HHmmss.SSS";
				} else if (c == ' ')
				{
					return "yyyyMMdd HHmmss.SSS";
				}
			}
		}

		if (len >= 15)
		{
			char c = source.charAt(i + 14);
			if (c >= '0' && c <= '9')
			{
				c = source.charAt(i + 8);
				if (c == 'T')
				{
					return "yyyyMMdd'T'HHmmss";
				} else if (c == 't')
				{
					return "yyyyMMdd't'HHmmss";
				} else if (c == ' ')
				{
					return "yyyyMMdd HHmmss";
				}
			}
		}

		// Reached when the seconds layouts did not fit, so "20050310T2358" gets the minute layout.
		if (len >= 13)
		{
			char c = source.charAt(i + 8);
			if (c == 'T')
			{
				return "yyyyMMdd'T'HHmm";
			} else if (c == 't')
			{
				return "yyyyMMdd't'HHmm";
			} else if (c == ' ')
			{
				return "yyyyMMdd HHmm";
			}
		}

		if (len >= 8)
		{
			char c = source.charAt(i + 7);
			if (c >= '0' && c <= '9')
			{
				return "yyyyMMdd";
			}
		}
		return null;
	}

	private static final class ShortStd
	{
		static DateFormat_Iso8601 Instance = new DateFormat_Iso8601("yyyyMMdd'T'HHmmss");
	}

	private static final class LogShort
	{
		static DateFormat_Iso8601 Instance = ShortExt.Instance;
	}

	private static final class ShortExt
	{
		static DateFormat_Iso8601 Instance = new DateFormat_Iso8601("yyyyMMdd'T'HHmmss.SSS");
	}

	private static final class LongStd
	{
		static DateFormat_Iso8601 Instance = new DateFormat_Iso8601("yyyy-MM-dd'T'HH:mm:ss");
	}

	private static final class LongExt
	{
		static DateFormat_Iso8601 Instance = new DateFormat_Iso8601("yyyy-MM-dd'T'HH:mm:ss.SSS");
	}
}
