/*
 * Converts an arbitrary object to BigInteger: numbers by their runtime class, character sequences
 * through ConvertStringToBigIntegerLoyal, null to null, and anything else to a ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A convert class to change java.lang.Object to java.math.BigInteger.
 */
@Stateless
public final class ConvertObjectToBigInteger implements IDirectConvert<Object, BigInteger> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Object, BigInteger> Instance = new ConvertObjectToBigInteger();

    private ConvertObjectToBigInteger() {
    }

    @Override
	public Class<?> getTargetType() {
		return BigInteger.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Object.class;
	}

    @Override
	public BigInteger convert(Object value) {
		if (value instanceof Number) {
			if (value instanceof BigInteger) {
				return (BigInteger) value;
			}

			if (value instanceof BigDecimal) {
				// Fractions are dropped toward zero, so 2.7 gives 2.
				return ((BigDecimal) value).toBigInteger();
			}

			// Every other Number goes through longValue, so a Double of 3.9 gives 3 and 1e30
			// saturates to Long.MAX_VALUE.
			return BigInteger.valueOf(((Number) value).longValue());
		}

		if (value instanceof CharSequence) {
			String str = value.toString();
			return ConvertStringToBigIntegerLoyal.Instance.convert(str);
		}

		// instanceof is false for null, so a null input skips the checks above and is returned
		// here as null rather than thrown.
		if (value == null) {
			return null;
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
