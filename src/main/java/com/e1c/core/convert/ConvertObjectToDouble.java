/*
 * Turns an arbitrary object into a Double: numbers are widened with doubleValue, character
 * sequences are parsed by ConvertStringToDouble, null passes through as null, and any other type
 * raises ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertObjectToDouble implements IDirectConvert<Object, Double> {

    public static final IDirectConvert<Object, Double> Instance = new ConvertObjectToDouble();

    private ConvertObjectToDouble() { }

    @Override
    public Class<?> getTargetType() {
        return Double.class;
    }

    @Override
    public Class<?> getOriginType() {
        return Object.class;
    }

    @Override
    public Double convert(Object value) {

        // Any Number subclass, such as Long or BigDecimal, goes through doubleValue, so a very
        // large or very precise value may lose precision rather than fail.
        if(value instanceof Number)
            return ((Number)value).doubleValue();

        if(value instanceof CharSequence) {
            String str = value.toString();
            return ConvertStringToDouble.Instance.convert(str);
        }

        if(value == null)
            return null;

        throw new ConvertException(value, getOriginType(), getTargetType(), null);
    }
}
