/*
 * Parses text into an Integer by first running it through Nums.removeZeroFraction and then
 * delegating to ConvertStringToInteger, which does the parsing and error wrapping.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToIntegerLoyal implements IDirectConvert<String, Integer> {

	// region - Publics -

	public static final IDirectConvert<String, Integer> Instance = new ConvertStringToIntegerLoyal();

	private ConvertStringToIntegerLoyal() { }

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
		// Null is answered here, so Nums.removeZeroFraction is never called with null.
		if(value == null) return null;
		return ConvertStringToInteger.Instance.convert(Nums.removeZeroFraction(value));
	}

	// endregion
}
