/*
 * Renders an Integer as decimal text through Integer.toString via one shared instance; null maps
 * to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Integer to java.lang.String.
 */
@Stateless
public final class ConvertIntegerToString implements IDirectConvert<Integer, String> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Integer, String> Instance = new ConvertIntegerToString();

    private ConvertIntegerToString() {
    }

    @Override
	public Class<?> getTargetType() {
		return String.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Integer.class;
	}

    @Override
	public String convert(Integer value) {
		if (value == null) {
			return null;
		}

		// The text is plain decimal with a leading minus only for negatives and no digit grouping,
		// so -1234 gives "-1234".
		return value.toString();
	}

}
