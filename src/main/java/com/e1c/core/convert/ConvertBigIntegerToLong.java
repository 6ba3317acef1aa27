/*
 * Stateless singleton converter from BigInteger to Long that passes null through unchanged.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.math.BigInteger;

/**
 * Converts {@link BigInteger} to {@link Long}, throws {@link ArithmeticException} when have overflow.
 * 
 */
@Stateless
public final class ConvertBigIntegerToLong implements IDirectConvert<BigInteger, Long> {

	public final static IDirectConvert<BigInteger, Long> Instance = new ConvertBigIntegerToLong();

	private ConvertBigIntegerToLong() {
	}

	@Override
	public Class<?> getTargetType() {
		return Long.class;
	}

	@Override
	public Class<?> getOriginType() {
		return BigInteger.class;
	}

	@Override
	public Long convert(BigInteger value) {
		if (null == value) {
			return null;
		}
		// 9223372036854775807 converts, while 9223372036854775808, one past Long.MAX_VALUE, throws
		// instead of wrapping to Long.MIN_VALUE.
		return value.longValueExact();
	}
}
