/*
 * Formats a Date as text with a DateFormat taken from a caller-supplied Supplier; a null Date
 * yields null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.text.DateFormat;
import java.util.Date;
import java.util.function.Supplier;

/**
 * A convert class to change java.util.Date to java.lang.String.
 */
@Stateless
public final class ConvertDateToString implements IDirectConvert<Date, String> {

    /**
     * Queried on every conversion rather than cached, so the supplier decides whether format
     * instances are shared between calls.
     */
    private final Supplier<DateFormat> formatter;

    public ConvertDateToString(Supplier<DateFormat> formatter) {
        // Rejecting null here makes a missing supplier fail at construction instead of at the
        // first conversion.
        if (formatter == null) {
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
		return Date.class;
	}

    @Override
	public String convert(Date value) {
        if (value == null) {
            return null;
        }

		return formatter.get().format(value);
	}

}
