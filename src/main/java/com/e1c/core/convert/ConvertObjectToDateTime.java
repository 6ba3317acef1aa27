/*
 * Converts an arbitrary object to an IDateTime: numbers by their long value in a new DateTime,
 * IDateTime values unchanged, Dates by getTime, and text by parsing. Text is tried first with
 * DateFormat_Iso8601.shortStd, then with AnyDate.parse. Null maps to null; any other type raises a
 * ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.AnyDate;
import com.e1c.core.time.DateFormat_Iso8601;
import com.e1c.core.time.DateTime;
import com.e1c.meta.Stateless;

import java.text.ParsePosition;
import java.util.Date;

/**
 * A convert class to change java.lang.Object to com.e1c.base.time.IDateTime.
 */
@Stateless
public final class ConvertObjectToDateTime implements IDirectConvert<Object, IDateTime> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Object, IDateTime> Instance = new ConvertObjectToDateTime();

    private ConvertObjectToDateTime() {
    }

    @Override
	public Class<?> getTargetType() {
		return IDateTime.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Object.class;
	}

    @Override
	public IDateTime convert(Object value) {
		if (value instanceof Number) {
			// Number is tested first, so an object that is both a Number and an IDateTime is
			// handled here; longValue drops any fraction, so 1500.9 gives 1500.
			return new DateTime(((Number) value).longValue());
		}

		if (value instanceof IDateTime) {
			return (IDateTime) value;
		}

		if (value instanceof Date) {
			return new DateTime(((Date) value).getTime());
		}

		if (value instanceof CharSequence) {
			String date = value.toString();
			try {
				Date result = DateFormat_Iso8601.shortStd().parse(date, new ParsePosition(0));

				if (result != null) {
					// Only the millisecond instant of the parsed Date is kept in the new DateTime.
					return new DateTime(result.getTime());
				}

				// The fallback result is returned as AnyDate.parse built it, without copying it
				// into a DateTime.
				return AnyDate.parse(date);
			} catch (Exception e) {
				// Exceptions from either parser become a ConvertException carrying the input, both
				// types and the original cause.
				throw new ConvertException(value, getOriginType(), getTargetType(), e);
			}
		}

		if (value == null) {
			return null;
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
