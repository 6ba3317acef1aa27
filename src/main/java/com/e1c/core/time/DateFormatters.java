/*
 * Caches DateFormat suppliers in one concurrent map, keyed by pattern and time zone and shared by
 * all callers, so each distinct key gets one supplier built on first request. A key holds either a
 * TimeZone or a zone id. The id is resolved lazily, and equality and hashing compare the resolved
 * zone; a null zone makes the pattern's default key.
 */
package com.e1c.core.time;

import com.e1c.meta.Nullable;
import com.e1c.meta.Threadsafe;

import java.text.DateFormat;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

@Threadsafe
public class DateFormatters
{
	protected final static ConcurrentHashMap<ZoneAndPatternKey,
			Supplier<DateFormat>> formatters = new ConcurrentHashMap<>();

	/**
	 * Unlike get, put replaces any supplier already cached for the pattern with no zone.
	 */
	protected static Supplier<DateFormat> register(String pattern)
	{
		SimpleDateFormatSupplier newValue = new SimpleDateFormatSupplier(pattern);
		formatters.put(new ZoneAndPatternKey(pattern, (String) null), newValue);
		return newValue;
	}

	public static Supplier<DateFormat> get(String pattern)
	{
		// The cast picks the zone-id overload, since a bare null would match both.
		return get(pattern, (String) null);
	}

	public static Supplier<DateFormat> get(String pattern, @Nullable TimeZone timeZone)
	{
		ZoneAndPatternKey id =
				new ZoneAndPatternKey(pattern, timeZone);
		return formatters.computeIfAbsent(id,
				(p) -> new SimpleDateFormatSupplier(p.pattern, timeZone));
	}

	public static Supplier<DateFormat> get(String pattern, @Nullable String zoneId)
	{
		ZoneAndPatternKey id =
				new ZoneAndPatternKey(pattern, zoneId);
		return formatters.computeIfAbsent(id,
				(p) -> new SimpleDateFormatSupplier(p.pattern, p.getTimeZone()));
	}

	private final static class ZoneAndPatternKey
	{
		public final String pattern;
		public java.util.TimeZone zone = null;
		public final String zoneId;

		public ZoneAndPatternKey(String pattern, @Nullable java.util.TimeZone zone)
		{
			this.pattern = pattern;
			this.zone = zone;
			this.zoneId = null;
		}

		public ZoneAndPatternKey(String pattern, @Nullable String zoneId)
		{
			this.pattern = pattern;
			this.zoneId = zoneId;
			this.zone = null;
		}

		public java.util.TimeZone getTimeZone()
		{
			if (zone != null)
			{
				return zone;
			}
			if (zoneId != null)
			{
				// TimeZone.getTimeZone returns GMT for an id it does not recognise, so such keys
				// resolve to GMT.
				zone = java.util.TimeZone.getTimeZone(zoneId);
			}
			return zone;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}
			ZoneAndPatternKey that = (ZoneAndPatternKey) o;
			return pattern.equals(that.pattern) &&
					Objects.equals(getTimeZone(), that.getTimeZone());
		}

		@Override
		public int hashCode()
		{
			// Hashing resolves the zone first, so a key built from an id hashes on the same
			// TimeZone that equals compares.
			int result = pattern.hashCode();
			if (zone == null)
			{
				zone = getTimeZone();
			}
			if (zone != null)
			{
				result = 31 * result + zone.hashCode();
			}
			return result;
		}
	}

}
