/*
 * Parses text into a Double with Double.parseDouble after turning every comma into a dot, mapping
 * null to null and malformed text to ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;

public final class ConvertStringToDouble implements IDirectConvert<String, Double> {

	public static final IDirectConvert<String, Double> Instance = new ConvertStringToDouble();

	private ConvertStringToDouble() { }

	// region - Super overrides -

	@Override
	public Class<?> getTargetType() {
		return Double.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public Double convert(String value) {
		if(value == null) return null;
		try {
			// With the replacement "3,14" reads as 3.14; parseDouble also trims surrounding
			// whitespace and accepts forms such as "NaN" and "1e3".
			value = value.replace(',', '.');
			return Double.parseDouble(value);
		} catch(NumberFormatException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}

	// endregion
}
