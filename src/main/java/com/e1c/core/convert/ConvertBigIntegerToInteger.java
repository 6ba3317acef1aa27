/*
 * Stateless singleton converter from BigInteger to Integer that passes null through unchanged.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.math.BigInteger;

/**
 * Converts {@link BigInteger} to {@link Integer}, throws {@link ArithmeticException} when have overflow.
 * 
 */
@Stateless
public final class ConvertBigIntegerToInteger implements IDirectConvert<BigInteger, Integer> {

	public final static IDirectConvert<BigInteger, Integer> Instance = new ConvertBigIntegerToInteger();

	private ConvertBigIntegerToInteger() {
	}

	@Override
	public Class<?> getTargetType() {
		return Integer.class;
	}

	@Override
	public Class<?> getOriginType() {
		return BigInteger.class;
	}

	@Override
	public Integer convert(BigInteger value) {
		if (null == value) {
			return null;
		}
		// 2147483647 converts, while 2147483648, one past Integer.MAX_VALUE, throws instead of
		// wrapping to a negative number.
		return value.intValueExact();
	}
}
