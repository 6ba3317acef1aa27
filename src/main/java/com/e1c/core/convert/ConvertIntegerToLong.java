/*
 * Widens an Integer to a Long through one shared instance; null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Integer to java.lang.Long.
 */
@Stateless
public final class ConvertIntegerToLong implements IDirectConvert<Integer, Long> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Integer, Long> Instance = new ConvertIntegerToLong();

    private ConvertIntegerToLong() {
    }

    @Override
	public Class<?> getTargetType() {
		return Long.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Integer.class;
	}

    @Override
	public Long convert(Integer value) {
		if (value == null) {
			return null;
		}

		// Widening int to long is exact for every int, so -5 becomes -5L and Integer.MAX_VALUE
		// keeps its value; no range check is needed.
		return value.longValue();
	}

}
