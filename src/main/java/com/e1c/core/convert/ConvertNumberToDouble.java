/*
 * Converts any Number to a Double via doubleValue through one shared instance; null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Number to java.lang.Double.
 */
@Stateless
public final class ConvertNumberToDouble implements IDirectConvert<Number, Double> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Number, Double> Instance = new ConvertNumberToDouble();

    private ConvertNumberToDouble() {
    }

    @Override
	public Class<?> getTargetType() {
		return Double.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Number.class;
	}

    @Override
	public Double convert(Number value) {
		if (value == null) {
			return null;
		}

		// Large longs may lose precision: 9007199254740993L becomes 9.007199254740992E15, since a
		// double holds 53 significant bits.
		return value.doubleValue();
	}

}
