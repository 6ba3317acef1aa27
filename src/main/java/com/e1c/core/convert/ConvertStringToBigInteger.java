/*
 * Parses integer text of any magnitude into a BigInteger, using Nums.parseIntPrefix to obtain
 * sign, radix and digits, and wraps NumberFormatException in ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.math.IntStr;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

import java.math.BigInteger;

@Stateless
public final class ConvertStringToBigInteger implements IDirectConvert<String, BigInteger> {

	// region - Publics -

	public static final IDirectConvert<String, BigInteger> Instance = new ConvertStringToBigInteger();

	private ConvertStringToBigInteger() { }

	// endregion

	// region - Super overrides -

	@Override
	public Class<?> getTargetType() {
		return BigInteger.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public BigInteger convert(String value) {
		if(value == null) return null;
		try {
			IntStr n = Nums.parseIntPrefix(value);
			// The magnitude is built from the extracted digits in the radix reported by IntStr,
			// then negated only when its negative flag is set.
			BigInteger num = new BigInteger(n.extractDigits(), n.radix);
			return n.negative ? num.negate() : num;
		} catch(NumberFormatException e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}

	// endregion
}
