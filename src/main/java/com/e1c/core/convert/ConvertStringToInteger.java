/*
 * Parses text into an Integer with Nums.decodeInt, mapping null to null and rewrapping
 * NumberFormatException as ConvertException with the original exception as cause.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToInteger implements IDirectConvert<String, Integer> {

	// region - Publics -

	public static final IDirectConvert<String, Integer> Instance = new ConvertStringToInteger();

	private ConvertStringToInteger() { }

	// endregion

	// region - Super overrides -

	@Override
	public Class<?> getTargetType() {
		return Integer.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public Integer convert(String value) {
		if(value == null) return null;
		try {
			// Other runtime exceptions from Nums.decodeInt are not caught and reach the caller
			// unwrapped.
			return Nums.decodeInt(value);
		} catch(NumberFormatException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}

	// endregion
}
