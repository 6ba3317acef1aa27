/*
 * Turns an arbitrary object into a Long: Number via longValue, CharSequence via
 * ConvertStringToLongLoyal, null to null, and everything else, Boolean included, to
 * ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertObjectToLong implements IDirectConvert<Object, Long> {

    public static final IDirectConvert<Object, Long> Instance = new ConvertObjectToLong();

    private ConvertObjectToLong() { }

    @Override
    public Class<?> getTargetType() {
        return Long.class;
    }

    @Override
    public Class<?> getOriginType() {
        return Object.class;
    }

    @Override
    public Long convert(Object value) {

        // longValue truncates fractions, so a Double 2.7 yields 2, and a BigInteger beyond 64 bits
        // keeps only its low-order bits.
        if(value instanceof Number)
            return ((Number)value).longValue();

        if(value instanceof CharSequence) {
            String str = value.toString();
            return ConvertStringToLongLoyal.Instance.convert(str);
        }

        if(value == null)
            return null;

        throw new ConvertException(value, getOriginType(), getTargetType(), null);
    }
}
