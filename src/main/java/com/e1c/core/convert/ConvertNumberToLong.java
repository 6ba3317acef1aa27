/*
 * Converts any Number to a Long via longValue through one shared instance, with no range check;
 * null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Number to java.lang.Long.
 */
@Stateless
public final class ConvertNumberToLong implements IDirectConvert<Number, Long> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Number, Long> Instance = new ConvertNumberToLong();

    private ConvertNumberToLong() {

    }

    @Override
	public Class<?> getTargetType() {
		return Long.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Number.class;
	}

    @Override
	public Long convert(Number value) {
		if (value == null) {
			return null;
		}

		// Fractions are truncated toward zero, so -3.9 gives -3, and a BigInteger beyond 64 bits
		// keeps only its low 64 bits.
		return value.longValue();
	}

}
