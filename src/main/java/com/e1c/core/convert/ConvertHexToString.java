/*
 * Returns the text of an IHexData value's encoded stream, read as UTF-8, rather than the decoded
 * bytes that ConvertHexToBytesSegment reads. A null input yields null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.text.IHexData;
import com.e1c.core.io.Io;
import com.e1c.meta.Stateless;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Provides ability to convert com.e1c.base.text.IHexData instances to java.lang.String.
 */
@Stateless
public final class ConvertHexToString implements IDirectConvert<IHexData, String> {

    public static final IDirectConvert<IHexData, String> Instance = new ConvertHexToString();

    private ConvertHexToString() {
    }

    @Override
	public Class<?> getTargetType() {
		return String.class;
	}

    @Override
    public Class<?> getOriginType() {
        return IHexData.class;
    }

    @Override
    public String convert(IHexData value) {
        if (value == null) {
            return null;
        }

		try {
			// openEncodedStream, not openDecodedStream, so the result is the stored text form
			// itself.
			InputStream inputStream = value.openEncodedStream();
			return Io.readAllText(inputStream, StandardCharsets.UTF_8).toString();
		} catch (Exception ex) {
			// Failures carry the input value and both types in a ConvertException, unlike the
			// unchecked wrapping used for BytesSegment output.
			throw new ConvertException(value, getOriginType(), getTargetType(), ex);
		}
    }

}
