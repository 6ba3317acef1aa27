/*
 * Turns an arbitrary object into an Integer: numbers via intValue, character sequences via
 * ConvertStringToIntegerLoyal, booleans as 1 or 0, null as null, and any other type raises
 * ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertObjectToInteger implements IDirectConvert<Object, Integer> {

    public static final IDirectConvert<Object, Integer> Instance = new ConvertObjectToInteger();

    private ConvertObjectToInteger() { }

    @Override
    public Class<?> getTargetType() {
        return Integer.class;
    }

    @Override
    public Class<?> getOriginType() {
        return Object.class;
    }

    @Override
    public Integer convert(Object value) {

        // intValue truncates and wraps without error: a Double 3.9 becomes 3, and a Long
        // 4294967297 becomes 1.
        if(value instanceof Number)
            return ((Number)value).intValue();

        if(value instanceof CharSequence) {
            String str = value.toString();
            return ConvertStringToIntegerLoyal.Instance.convert(str);
        }

        // Boolean is not a Number, so it needs its own branch; true maps to 1 and false to 0.
        if(value instanceof Boolean)
            return ((Boolean)value).booleanValue() ? 1 : 0;

        if(value == null)
            return null;

        throw new ConvertException(value, getOriginType(), getTargetType(), null);
    }
}
