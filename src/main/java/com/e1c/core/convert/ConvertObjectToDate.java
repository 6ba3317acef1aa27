/*
 * Converts an arbitrary object to a Date: numbers as epoch milliseconds, IDateTime values by
 * toEpochMilli, Dates unchanged, and text by parsing with DateFormat_Iso8601.shortStd and then
 * AnyDate.parse. Null maps to null; any other type raises a ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.AnyDate;
import com.e1c.core.time.DateFormat_Iso8601;
import com.e1c.meta.Stateless;

import java.text.ParsePosition;
import java.util.Date;

/**
 * A convert class to change java.lang.Object to java.util.Date.
 */
@Stateless
public final class ConvertObjectToDate implements IDirectConvert<Object, Date> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Object, Date> Instance = new ConvertObjectToDate();

    private ConvertObjectToDate() {
    }

    @Override
	public Class<?> getTargetType() {
		return Date.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Object.class;
	}

    @Override
	public Date convert(Object value) {
		if (value instanceof Number) {
			// longValue drops any fraction, so 1500.9 gives the instant 1500 ms after the epoch.
			return new Date(((Number) value).longValue());
		}

		if (value instanceof IDateTime) {
			return new Date(((IDateTime) value).toEpochMilli());
		}

		if (value instanceof Date) {
			// The incoming Date is returned itself, so mutating the result mutates the caller's
			// object.
			return (Date) value;
		}

		if (value instanceof CharSequence) {
			String date = value.toString();
			try {
				Date result = DateFormat_Iso8601.shortStd().parse(date, new ParsePosition(0));

				// A null result from the first parse sends the text on to AnyDate.parse, whose
				// IDateTime is turned back into a Date by its epoch milliseconds.
				if (result == null) {
					IDateTime dt = AnyDate.parse(date);
					result = new Date(dt.toEpochMilli());
				}

				return result;
			} catch (Exception e) {
				// Exceptions from either parser are wrapped with the input and both types, keeping
				// the original as the cause.
				throw new ConvertException(value, getOriginType(), getTargetType(), e);
			}
		}

		if (value == null) {
			return null;
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
