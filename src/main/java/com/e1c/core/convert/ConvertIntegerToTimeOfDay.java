/*
 * Builds a TimeOfDay by passing the Integer to TimeOfDay.ofMillis, through one shared instance;
 * null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.time.TimeOfDay;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Integer to com.e1c.base.time.TimeOfDay.
 */
@Stateless
public final class ConvertIntegerToTimeOfDay implements IDirectConvert<Integer, TimeOfDay> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Integer, TimeOfDay> Instance = new ConvertIntegerToTimeOfDay();

    private ConvertIntegerToTimeOfDay() {
    }

    @Override
	public Class<?> getTargetType() {
		return TimeOfDay.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Integer.class;
	}

    @Override
	public TimeOfDay convert(Integer value) {
		if (value == null) {
			return null;
		}

		// No range check is made here, so any bounds on negative or large values are enforced only
		// inside TimeOfDay.ofMillis, if at all.
		return TimeOfDay.ofMillis(value);
	}

}
