/*
 * Stateless singleton converter giving an IDateTime as epoch milliseconds through toEpochMilli; a
 * null value is returned as null instead of a number.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.time.IDateTime;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertDateTimeToLong implements IDirectConvert<IDateTime, Long> {

	public final static IDirectConvert<IDateTime, Long> Instance = new ConvertDateTimeToLong();

	private ConvertDateTimeToLong() {
	}

	@Override
	public Class<?> getTargetType() {
		return Long.class;
	}

	@Override
	public Class<?> getOriginType() {
		return IDateTime.class;
	}

	@Override
	public Long convert(IDateTime value) {
		if (null == value) {
			return null;
		}
		return value.toEpochMilli();
	}
}
