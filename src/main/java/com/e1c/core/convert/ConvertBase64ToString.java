/*
 * Returns the Base64 text itself, not the decoded content: the value's encoded stream is read
 * completely as UTF-8. Null gives null, and read errors come back as unchecked errors.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.text.IBase64Data;
import com.e1c.core.io.Io;
import com.e1c.meta.Stateless;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@Stateless
public final class ConvertBase64ToString implements IDirectConvert<IBase64Data, String> {

	public final static IDirectConvert<IBase64Data, String> Instance = new ConvertBase64ToString();

	private ConvertBase64ToString() {
	}

	@Override
	public Class<?> getTargetType() {
		return String.class;
	}

	@Override
	public Class<?> getOriginType() {
		return IBase64Data.class;
	}

	@Override
	public String convert(IBase64Data value) {
		if (null == value) {
			return null;
		}
		try {
			// Base64 output uses only ASCII characters, so reading it as UTF-8 leaves it
			// unchanged.
			InputStream inputStream = value.openEncodedStream();
			return Io.readAllText(inputStream, StandardCharsets.UTF_8).toString();
		} catch (Exception ex) {
			throw UncheckedError.wrapError(ex);
		}
	}
}
