/*
 * Converts an arbitrary object to BigDecimal: numbers by their runtime class, character sequences
 * through ConvertStringToBigDecimal, null to null, and anything else to a ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A convert class to change java.lang.Object to java.math.BigDecimal.
 */
@Stateless
public final class ConvertObjectToBigDecimal implements IDirectConvert<Object, BigDecimal> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Object, BigDecimal> Instance = new ConvertObjectToBigDecimal();

    private ConvertObjectToBigDecimal() {
    }

    @Override
	public Class<?> getTargetType() {
		return BigDecimal.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Object.class;
	}

    @Override
	public BigDecimal convert(Object value) {
		if (value instanceof Number) {
			if (value instanceof BigDecimal) {
				return (BigDecimal) value;
			}

			if (value instanceof BigInteger) {
				return new BigDecimal((BigInteger) value);
			}

			// Longs and ints are taken whole, so values above 2^53 keep every digit.
			if (value instanceof Long || value instanceof Integer) {
				return BigDecimal.valueOf(((Number) value).longValue());
			}

			// BigDecimal.valueOf goes through Double.toString, so 0.1 gives 0.1 rather than its
			// exact binary expansion, but 0.1f widens to 0.10000000149011612.
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}

		if (value instanceof CharSequence) {
			String str = value.toString();
			return ConvertStringToBigDecimal.Instance.convert(str);
		}

		if (value == null) {
			return null;
		}

		// The cause is null because no lower-level exception occurred; the input type simply has
		// no conversion path.
		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
