/*
 * Parses text into a Float with Float.parseFloat after replacing commas with dots; null maps to
 * null, and NumberFormatException is rewrapped as ConvertException with the cause kept.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToFloat implements IDirectConvert<String, Float> {

	// region - Publics -

	public static final IDirectConvert<String, Float> Instance = new ConvertStringToFloat();

	private ConvertStringToFloat() { }

	// endregion

	// region - Super overrides -

	@Override
	public Class<?> getTargetType() {
		return Float.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public Float convert(String value) {
		if(value == null) return null;
		try {
			value = value.replace(',', '.');
			// Out-of-range text does not fail: "1e40" parses to Float Infinity.
			return Float.parseFloat(value);
		} catch(NumberFormatException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}

	// endregion
}
