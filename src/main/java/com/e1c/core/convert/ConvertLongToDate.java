/*
 * Creates a Date from a Long taken as milliseconds since the epoch, through one shared instance;
 * null maps to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.util.Date;

/**
 * A convert class to change java.lang.Long to java.util.Date.
 */
@Stateless
public final class ConvertLongToDate implements IDirectConvert<Long, Date> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Long, Date> Instance = new ConvertLongToDate();

    private ConvertLongToDate() {
    }

    @Override
	public Class<?> getTargetType() {
		return Date.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Long.class;
	}

    @Override
	public Date convert(Long value) {
		if (value == null) {
			return null;
		}

		// A new Date is created on each call, so changing one result does not affect others;
		// negative values give instants before the epoch.
		return new Date(value);
	}

}
