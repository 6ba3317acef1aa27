/*
 * Turns a Float into its Float.toString text through one shared instance, mapping null to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Float to java.lang.String.
 */
@Stateless
public final class ConvertFloatToString implements IDirectConvert<Float, String> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Float, String> Instance = new ConvertFloatToString();

    private ConvertFloatToString() {
    }

    @Override
	public Class<?> getTargetType() {
		return String.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Float.class;
	}

    @Override
	public String convert(Float value) {
		if (value == null) {
			return null;
		}

		// Float.toString keeps float precision, so 0.1f gives "0.1" rather than the longer text of
		// its double widening, and 1e7f gives "1.0E7".
		return value.toString();
	}

}
