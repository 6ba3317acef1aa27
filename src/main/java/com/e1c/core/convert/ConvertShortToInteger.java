/*
 * Widens a Short to an Integer, mapping null to null; every short value fits in an int, so this
 * conversion cannot fail.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertShortToInteger implements IDirectConvert<Short, Integer> {

    public static final IDirectConvert<Short, Integer> Instance = new ConvertShortToInteger();

    private ConvertShortToInteger() { }

    @Override
    public Class<?> getTargetType() {
        return Integer.class;
    }

    @Override
    public Class<?> getOriginType() {
        return Short.class;
    }

    @Override
    public Integer convert(Short value) {

        if(value == null)
            return null;

        // For example, Short -32768 becomes Integer -32768 with no change of value.
        return value.intValue();
    }
}
