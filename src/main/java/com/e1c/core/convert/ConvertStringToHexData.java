/*
 * Hands text to HexData.fromText to build an IHexData, mapping null to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.IHexData;
import com.e1c.core.text.HexData;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToHexData implements IDirectConvert<String, IHexData> {

    public static final IDirectConvert<String, IHexData> Instance = new ConvertStringToHexData();

    private ConvertStringToHexData() { }

    @Override
    public Class<?> getTargetType() {
        return IHexData.class;
    }

    @Override
    public Class<?> getOriginType() {
        return String.class;
    }

    @Override
    public IHexData convert(String value) {
        if(value == null) return null;

        // Any check on the hex text and any exception it throws belong to HexData.fromText;
        // nothing here catches or rewraps it.
        return HexData.fromText(value);
    }
}
