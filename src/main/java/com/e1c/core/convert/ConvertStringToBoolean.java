/*
 * Reads text as a Boolean where only "false" in any letter case and "0" are false; every other
 * string, the empty one included, is true.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToBoolean implements IDirectConvert<String, Boolean> {

    public static final IDirectConvert<String, Boolean> Instance = new ConvertStringToBoolean();

    private ConvertStringToBoolean() { }

    @Override
    public Class<?> getTargetType() {
        return Boolean.class;
    }

    @Override
    public Class<?> getOriginType() {
        return String.class;
    }

    @Override
    public Boolean convert(String value) {
        // Unlike most converters here, null yields false rather than null.
        if(value == null) return false;
        return !(value.equalsIgnoreCase("false") || value.equals("0"));
    }
}
