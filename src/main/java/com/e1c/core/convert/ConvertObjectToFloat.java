/*
 * Turns an arbitrary object into a Float with the same order of checks as the Double converter:
 * Number via floatValue, CharSequence via ConvertStringToFloat, null to null, anything else to
 * ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertObjectToFloat implements IDirectConvert<Object, Float> {

    public static final IDirectConvert<Object, Float> Instance = new ConvertObjectToFloat();

    private ConvertObjectToFloat() { }

    @Override
    public Class<?> getTargetType() {
        return Float.class;
    }

    @Override
    public Class<?> getOriginType() {
        return Object.class;
    }

    @Override
    public Float convert(Object value) {

        // A double such as 1e40 has no finite float form, so floatValue yields Infinity here
        // instead of an exception.
        if(value instanceof Number)
            return ((Number)value).floatValue();

        if(value instanceof CharSequence) {
            String str = value.toString();
            return ConvertStringToFloat.Instance.convert(str);
        }

        if(value == null)
            return null;

        throw new ConvertException(value, getOriginType(), getTargetType(), null);
    }
}
