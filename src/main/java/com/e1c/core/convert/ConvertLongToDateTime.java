/*
 * Wraps a Long in a DateTime, reported as IDateTime, through one shared instance; null maps to
 * null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.DateTime;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Long to com.e1c.base.time.IDateTime.
 */
@Stateless
public final class ConvertLongToDateTime implements IDirectConvert<Long, IDateTime> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Long, IDateTime> Instance = new ConvertLongToDateTime();

    private ConvertLongToDateTime() {
    }

    @Override
	public Class<?> getTargetType() {
		return IDateTime.class;
	}

    @Override
	public Class<?> getOriginType() {
		return Long.class;
	}

    @Override
	public IDateTime convert(Long value) {
		if (value == null) {
			return null;
		}

		// The Long is unboxed explicitly and handed unchanged to the DateTime constructor; this
		// converter adds no range or unit check of its own.
		return new DateTime(value.longValue());
	}

}
