/*
 * Parses date text into an IDateTime in two stages: DateFormat_Iso8601.shortStd() is tried first,
 * and when it yields null or leaves text unread the text is handed to AnyDate.parse.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.AnyDate;
import com.e1c.core.time.DateFormat_Iso8601;
import com.e1c.core.time.DateTime;

import java.text.ParsePosition;
import java.util.Date;

public final class ConvertStringToDateTime_Iso8601 implements IDirectConvert<String, IDateTime> {

	// region - Publics -

	public static final IDirectConvert<String, IDateTime> Instance = new ConvertStringToDateTime_Iso8601();

	private ConvertStringToDateTime_Iso8601() { }

	// endregion

	// region - Super overrides -

	@Override
	public Class<?> getTargetType() {
		return IDateTime.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public IDateTime convert(String value) {
		if(value == null) return null;
		try {
			// A null result from this position-based parse, or text left after it, is what selects
			// the AnyDate fallback.
			ParsePosition pos = new ParsePosition(0);
			Date result = DateFormat_Iso8601.shortStd().parse(value, pos);
			if(result != null && pos.getIndex() == value.length())
				return new DateTime(result.getTime());
			return AnyDate.parse(value);
		} catch (Exception ex) {
			throw new ConvertException(value, getOriginType(), getTargetType(), ex);
		}
	}

	// endregion
}
