/*
 * Turns an arbitrary object into a Short, rejecting numbers outside the short range, parsing
 * character sequences with ConvertStringToShortLoyal, passing null through and throwing
 * ConvertException for other types.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertObjectToShort implements IDirectConvert<Object, Short> {

    public static final IDirectConvert<Object, Short> Instance = new ConvertObjectToShort();

    private ConvertObjectToShort() { }

    @Override
    public Class<?> getTargetType() {
        return Short.class;
    }

    @Override
    public Class<?> getOriginType() {
        return Object.class;
    }

    @Override
    public Short convert(Object value) {

        if(value instanceof Number) {
            // The range test narrows to long, then checks that casting to short keeps the value:
            // 40000 casts to -25536, which differs, so NumberFormatException is thrown, while -5
            // survives.
            long v = ((Number)value).longValue();
            short s = (short)v;
            if(s != v)
                throw new NumberFormatException("short overflow");
            return s;
        }

        if(value instanceof CharSequence) {
            String str = value.toString();
            return ConvertStringToShortLoyal.Instance.convert(str);
        }

        if(value == null)
            return null;

        throw new ConvertException(value, getOriginType(), getTargetType(), null);
    }
}
