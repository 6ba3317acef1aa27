/*
 * Formats a Short as its decimal text through Short.toString, with null mapped to null rather than
 * the text null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertShortToString implements IDirectConvert<Short, String> {

    public static final IDirectConvert<Short, String> Instance = new ConvertShortToString();

    private ConvertShortToString() { }

    @Override
    public Class<?> getTargetType() {
        return String.class;
    }

    @Override
    public Class<?> getOriginType() {
        return Short.class;
    }

    @Override
    public String convert(Short value) {
        if(value == null)
            return null;
        // Negative values keep a leading minus sign, so -7 becomes "-7", with no padding or
        // grouping.
        return value.toString();
    }
}
