/*
 * Turns any Number into a BigDecimal, choosing the path by runtime class; null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A convert class to change java.lang.Number to java.math.BigDecimal.
 */
@Stateless
public final class ConvertNumberToBigDecimal implements IDirectConvert<Number, BigDecimal> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Number, BigDecimal> Instance = new ConvertNumberToBigDecimal();

    private ConvertNumberToBigDecimal() {
    }

    @Override
	public Class<?> getTargetType() {
		return BigDecimal.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Number.class;
	}

    @Override
	public BigDecimal convert(Number value) {
		if (value == null) {
			return null;
		}

		if (value instanceof BigDecimal) {
			// The same instance is returned, not a copy.
			return (BigDecimal) value;
		}

		if (value instanceof BigInteger) {
			return new BigDecimal((BigInteger) value);
		}

		if (value instanceof Double) {
			// The BigDecimal(double) constructor keeps the exact binary value, so 0.1 becomes
			// 0.1000000000000000055511151231257827021181583404541015625, and NaN or infinity throw
			// NumberFormatException.
			return new BigDecimal(value.doubleValue());
		}

		if (value instanceof Float) {
			// The float is widened first, so 0.1f becomes 0.100000001490116119384765625.
			return new BigDecimal(value.doubleValue());
		}

		// Integer, Long, Short, Byte and any other Number type go through longValue, which drops
		// any fraction a custom Number carries.
		return new BigDecimal(value.longValue());
	}

}
