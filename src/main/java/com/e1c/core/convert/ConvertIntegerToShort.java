/*
 * Narrows an Integer to a Short through one shared instance; null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Integer to java.lang.Short.
 */
@Stateless
public final class ConvertIntegerToShort implements IDirectConvert<Integer, Short> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Integer, Short> Instance = new ConvertIntegerToShort();

    private ConvertIntegerToShort() {
    }

    @Override
	public Class<?> getTargetType() {
		return Short.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Integer.class;
	}

    @Override
	public Short convert(Integer value) {
		if (value == null) {
			return null;
		}

		// Narrowing keeps only the low 16 bits with no range check: 70000 becomes 4464 (70000 -
		// 65536) and 40000 becomes -25536.
		return value.shortValue();
	}

}
