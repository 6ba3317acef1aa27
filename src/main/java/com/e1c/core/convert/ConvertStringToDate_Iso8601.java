/*
 * Parses date text into a java.util.Date, trying DateFormat_Iso8601.shortStd() first and, when
 * that returns null or leaves text unread, AnyDate.parse, whose IDateTime is turned into a Date
 * through its epoch milliseconds.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.AnyDate;
import com.e1c.core.time.DateFormat_Iso8601;

import java.text.ParsePosition;
import java.util.Date;

public final class ConvertStringToDate_Iso8601 implements IDirectConvert<String, Date> {

	// region - Publics -

	public static final IDirectConvert<String, Date> Instance = new ConvertStringToDate_Iso8601();

	private ConvertStringToDate_Iso8601() { }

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
			ParsePosition pos = new ParsePosition(0);
			Date result = DateFormat_Iso8601.shortStd().parse(value, pos);
			if(result == null || pos.getIndex() != value.length()) {
				final IDateTime dt = AnyDate.parse(value);
				// The fallback keeps only the instant: toEpochMilli gives the milliseconds that
				// the new Date wraps.
				result = new Date(dt.toEpochMilli());
			}
			return result;
		} catch(Exception e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}

	// endregion
}
