/*
 * Turns any Number into a BigInteger, choosing the path by runtime class and dropping any
 * fraction; null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A convert class to change java.lang.Number to java.math.BigInteger.
 */
@Stateless
public final class ConvertNumberToBigInteger implements IDirectConvert<Number, BigInteger> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Number, BigInteger> Instance = new ConvertNumberToBigInteger();

    private ConvertNumberToBigInteger() {
    }

    @Override
	public Class<?> getTargetType() {
		return BigInteger.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Number.class;
	}

    @Override
	public BigInteger convert(Number value) {
		if (value == null) {
			return null;
		}

		if (value instanceof BigInteger) {
			return (BigInteger) value;
		}

		if (value instanceof BigDecimal) {
			// toBigInteger discards the fraction toward zero: 2.7 gives 2 and -2.7 gives -2.
			return ((BigDecimal) value).toBigInteger();
		}

		if (value instanceof Double) {
			// longValue truncates toward zero and saturates outside the long range, so 3.9 gives
			// 3, 1e30 gives Long.MAX_VALUE and NaN gives 0.
			return BigInteger.valueOf(value.longValue());
		}

		if (value instanceof Float) {
			return BigInteger.valueOf(value.longValue());
		}

		return BigInteger.valueOf(value.longValue());
	}

}
