/*
 * Renders a Long as decimal text through Long.toString via one shared instance; null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Long to java.lang.String.
 */
@Stateless
public final class ConvertLongToString implements IDirectConvert<Long, String> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Long, String> Instance = new ConvertLongToString();

    private ConvertLongToString() {
    }

    @Override
	public Class<?> getTargetType() {
		return String.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Long.class;
	}

    @Override
	public String convert(Long value) {
		if (value == null) {
			return null;
		}

		// Plain decimal without grouping or suffix, so Long.MIN_VALUE gives
		// "-9223372036854775808".
		return value.toString();
	}

}
