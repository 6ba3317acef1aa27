/*
 * Renders any object as its toString text; null stays null rather than becoming the text null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertObjectToText implements IDirectConvert<Object, String> {

    public static final IDirectConvert<Object, String> Instance = new ConvertObjectToText();

    private ConvertObjectToText() { }

    @Override
    public Class<?> getTargetType() {
        return String.class;
    }

    @Override
    public Class<?> getOriginType() {
        return Object.class;
    }

    @Override
    public String convert(Object value) {
        if(value == null)
            return null;
        // No type check is made, so the result is whatever the runtime class's toString produces.
        return value.toString();
    }
}
