/*
 * Stateless singleton converter that turns a BigDecimal into its toString form, keeping null as
 * null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;

@Stateless
public final class ConvertBigDecimalToString implements IDirectConvert<BigDecimal, String> {

	public final static IDirectConvert<BigDecimal, String> Instance = new ConvertBigDecimalToString();

	private ConvertBigDecimalToString() {
	}

	@Override
	public Class<?> getTargetType() {
		return String.class;
	}

	@Override
	public Class<?> getOriginType() {
		return BigDecimal.class;
	}

	@Override
	public String convert(BigDecimal value) {
		if (null == value) {
			return null;
		}
		// toString may use exponent notation, e.g. new BigDecimal("1E+3") gives "1E+3", not
		// "1000".
		return value.toString();
	}
}
