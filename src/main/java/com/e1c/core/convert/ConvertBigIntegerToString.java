/*
 * Stateless singleton converter that writes a BigInteger in decimal through toString, returning
 * null for null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.math.BigInteger;

@Stateless
public final class ConvertBigIntegerToString implements IDirectConvert<BigInteger, String> {

	public final static IDirectConvert<BigInteger, String> Instance = new ConvertBigIntegerToString();

	private ConvertBigIntegerToString() {
	}

	@Override
	public Class<?> getTargetType() {
		return String.class;
	}

	@Override
	public Class<?> getOriginType() {
		return BigInteger.class;
	}

	@Override
	public String convert(BigInteger value) {
		if (null == value) {
			return null;
		}
		// Negative values keep a leading minus sign, e.g. -42 becomes "-42".
		return value.toString();
	}
}
