/*
 * Hands text to Base64Text.ofBase64 with the Base64Mime type to produce an IBase64Data, mapping
 * null to null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.Base64Type;
import com.e1c.base.text.IBase64Data;
import com.e1c.core.text.Base64Text;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToBase64 implements IDirectConvert<String, IBase64Data> {

    public static final IDirectConvert<String, IBase64Data> Instance = new ConvertStringToBase64();

    private ConvertStringToBase64() { }

    @Override
    public Class<?> getTargetType() {
        return IBase64Data.class;
    }

    @Override
    public Class<?> getOriginType() {
        return String.class;
    }

    @Override
    public IBase64Data convert(String value) {
        if(value == null) return null;

        // Any validation of the text and any failure it raises come from Base64Text.ofBase64; this
        // converter adds no ConvertException wrapping.
        return Base64Text.ofBase64(value, Base64Type.Base64Mime);
    }
}
