/*
 * Converts any Number to an Integer via intValue through one shared instance, with no range check;
 * null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Number to java.lang.Integer.
 */
@Stateless
public final class ConvertNumberToInteger implements IDirectConvert<Number, Integer> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Number, Integer> Instance = new ConvertNumberToInteger();

    private ConvertNumberToInteger() {
    }

    @Override
	public Class<?> getTargetType() {
		return Integer.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Number.class;
	}

    @Override
	public Integer convert(Number value) {
		if (value == null) {
			return null;
		}

		// The result follows the Number's own intValue: 3.9 gives 3, and a Long of 4294967301
		// (2^32 + 5) keeps only its low 32 bits and gives 5.
		return value.intValue();
	}

}
