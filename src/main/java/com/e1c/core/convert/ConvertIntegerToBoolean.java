/*
 * Maps the integers 0 and 1 to false and true, rejects every other value with a ConvertException,
 * and maps null to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Integer to java.lang.Boolean.
 */
@Stateless
public final class ConvertIntegerToBoolean implements IDirectConvert<Integer, Boolean> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Integer, Boolean> Instance = new ConvertIntegerToBoolean();

    private ConvertIntegerToBoolean() {
    }

    @Override
	public Class<?> getTargetType() {
		return Boolean.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Integer.class;
	}

    @Override
	public Boolean convert(Integer value) {
		if (value == null) {
			return null;
		}

		// Only 0 and 1 pass; 2 or -1 throws, so no other integer is silently read as true.
		if (value < 0 || value > 1) {
			throw new ConvertException("The value must be 0 or 1 but was " + value);
		}

		// Reached only with 0 or 1, so 0 gives false and 1 gives true.
		return !(value == 0);
	}

}
