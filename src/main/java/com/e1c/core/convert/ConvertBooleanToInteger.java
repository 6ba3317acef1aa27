/*
 * Stateless singleton converter that maps a Boolean to 1 for true and 0 for false; a null Boolean
 * stays null rather than becoming 0.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertBooleanToInteger implements IDirectConvert<Boolean, Integer> {

	public final static IDirectConvert<Boolean, Integer> Instance = new ConvertBooleanToInteger();

	private ConvertBooleanToInteger() {
	}

	@Override
	public Class<?> getTargetType() {
		return Integer.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Boolean.class;
	}

	@Override
	public Integer convert(Boolean value) {
		if (null == value) {
			return null;
		}
		return value ? 1 : 0;
	}
}
