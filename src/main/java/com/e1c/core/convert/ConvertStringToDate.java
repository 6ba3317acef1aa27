/*
 * Parses text into a java.util.Date with a DateFormat obtained from a supplier on every call,
 * mapping null to null and reporting parse failures as ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.function.Supplier;

public final class ConvertStringToDate implements IDirectConvert<String, Date> {

	// region - Constructor -

	final Supplier<DateFormat> formatter;

	public ConvertStringToDate(final Supplier<DateFormat> formatter) {
		if(formatter == null) throw new NullPointerException();
		this.formatter = formatter;
	}

	// endregion

	// region - Super overrides -

	@Override
	public Class<?> getTargetType() {
		return Date.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public Date convert(String value) {
		if(value == null) return null;
		try {
			// get() runs on every conversion, so the supplier controls whether concurrent calls
			// share one DateFormat, whose parse state is held in the instance.
			Date dt = formatter.get().parse(value);
			// A null result is reported as ConvertException without a cause, apart from the
			// ParseException path.
			if(dt == null) throw new ConvertException(value, getOriginType(), getTargetType());
			return dt;
		} catch(ParseException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}

	// endregion

}
