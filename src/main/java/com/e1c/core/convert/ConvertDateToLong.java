/*
 * Stateless singleton converter giving a Date as milliseconds since the Unix epoch through
 * getTime; null passes through as null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.util.Date;

@Stateless
public final class ConvertDateToLong implements IDirectConvert<Date, Long> {

	public final static IDirectConvert<Date, Long> Instance = new ConvertDateToLong();

	private ConvertDateToLong() {
	}

	@Override
	public Class<?> getTargetType() {
		return Long.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Date.class;
	}

	@Override
	public Long convert(Date value) {
		if (null == value) {
			return null;
		}
		return value.getTime();
	}
}
