/*
 * Converts any Number to a Float via floatValue through one shared instance; null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Number to java.lang.Float.
 */
@Stateless
public final class ConvertNumberToFloat implements IDirectConvert<Number, Float> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Number, Float> Instance = new ConvertNumberToFloat();

    private ConvertNumberToFloat() {
    }

    @Override
	public Class<?> getTargetType() {
		return Float.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Number.class;
	}

    @Override
	public Float convert(Number value) {
		if (value == null) {
			return null;
		}

		// Precision and range can be lost: 16777217 becomes 1.6777216E7, and a double above
		// Float.MAX_VALUE becomes infinity.
		return value.floatValue();
	}

}
