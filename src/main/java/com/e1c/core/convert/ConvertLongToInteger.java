/*
 * Narrows a Long to an Integer only when it fits, through one shared instance; null maps to null
 * and out-of-range values raise a ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Long instances to java.lang.Integer instances.
 */
@Stateless
public final class ConvertLongToInteger implements IDirectConvert<Long, Integer> {

    public static final IDirectConvert<Long, Integer> Instance = new ConvertLongToInteger();

    private ConvertLongToInteger() {
    }

    @Override
	public Class<?> getTargetType() {
		return Integer.class;
	}

    @Override
    public Class<?> getOriginType() {
        return Long.class;
    }

    @Override
    public Integer convert(Long value) {
        if (value == null) {
            return null;
        }

        try {
            // Math.toIntExact throws ArithmeticException outside the int range, e.g. 2147483648L,
            // while 2147483647L passes unchanged; unlike ConvertNumberToInteger, nothing is
            // truncated.
            return Math.toIntExact(value);
        } catch (Exception e) {
            throw new ConvertException(value, getOriginType(), getTargetType(), e);
        }
    }

}
