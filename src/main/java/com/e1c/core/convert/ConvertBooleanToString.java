/*
 * Stateless singleton converter giving "true" or "false" from Boolean.toString; null stays null
 * instead of turning into the text "null".
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertBooleanToString implements IDirectConvert<Boolean, String> {

	public final static IDirectConvert<Boolean, String> Instance = new ConvertBooleanToString();
	
	private ConvertBooleanToString() {
	}

	@Override
	public Class<?> getTargetType() {
		return String.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Boolean.class;
	}

	@Override
	public String convert(Boolean value) {
		if (null == value) {
			return null;
		}
		return value.toString();
	}
}
