/*
 * Turns a Double into its Double.toString text through one shared instance, mapping null to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Double to java.lang.String.
 */
@Stateless
public final class ConvertDoubleToString implements IDirectConvert<Double, String> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Double, String> Instance = new ConvertDoubleToString();

    private ConvertDoubleToString() {
    }

    @Override
	public Class<?> getTargetType() {
		return String.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Double.class;
	}

    @Override
	public String convert(Double value) {
		if (value == null) {
			return null;
		}

		// Uses Java's own rendering rather than a locale-formatted number, so 100.0 gives "100.0"
		// and 1e7 gives "1.0E7".
		return value.toString();
	}

}
