/*
 * Formats an IDateTime as text with a DateFormat taken from the supplier given to the constructor;
 * null values give null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.time.IDateTime;
import com.e1c.meta.Stateless;

import java.text.DateFormat;
import java.util.function.Supplier;

@Stateless
public final class ConvertDateTimeToString implements IDirectConvert<IDateTime, String> {

	final Supplier<DateFormat> formatter;

	public ConvertDateTimeToString(Supplier<DateFormat> formatter) {
		if (null == formatter) {
			throw new NullPointerException();
		}
		this.formatter = formatter;
	}

	@Override
	public Class<?> getTargetType() {
		return String.class;
	}

	@Override
	public Class<?> getOriginType() {
		return IDateTime.class;
	}

	@Override
	public String convert(IDateTime value) {
		if (null == value) {
			return null;
		}
		// A formatter is fetched on every call, since DateFormat instances are not thread-safe and
		// the supplier may hand out fresh ones.
		return formatter.get().format(value);
	}
}
