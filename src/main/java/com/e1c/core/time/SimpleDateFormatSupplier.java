/*
 * Gives each thread its own clone of one SimpleDateFormat, since a single instance holds mutable
 * parsing state. On each get the clone is realigned to the configured zone, or to the current
 * default when no zone was given.
 */
package com.e1c.core.time;

import com.e1c.meta.Nullable;
import com.e1c.meta.Threadsafe;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.function.Supplier;

@Threadsafe
public class SimpleDateFormatSupplier implements Supplier<DateFormat> {
	protected ThreadLocal<DateFormat> format;

	protected TimeZone timeZone;

	public SimpleDateFormatSupplier(String pattern) {
		this(pattern, null);
	}

	public SimpleDateFormatSupplier(String pattern, @Nullable TimeZone timeZone) {
		final SimpleDateFormat parent = new SimpleDateFormat(pattern);
		this.timeZone = timeZone;
		this.format = new ThreadLocal<DateFormat>() {
			@Override
			protected DateFormat initialValue() {
				return (SimpleDateFormat) parent.clone();
			}
		};
	}

	@Override
	public DateFormat get() {
		final DateFormat df = format.get();
		// Runs on every call, so a change to the JVM default zone reaches clones that were created
		// earlier.
		DateTools.updateTimeZone(df,
				timeZone == null ? TimeZone.getDefault() : timeZone);
		return df;
	}

	@Override
	public String toString() {
		return ((SimpleDateFormat) get()).toPattern();
	}
}
