/*
 * Encodes text as UTF-8 bytes, returning null for null and wrapping any exception raised during
 * encoding in ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;

import java.nio.charset.StandardCharsets;

public final class ConvertStringToBytes implements IDirectConvert<String, byte[]> {

	public static final IDirectConvert<String, byte[]> Instance = new ConvertStringToBytes();

	private ConvertStringToBytes() { }

	// region - Super overrides -

	@Override
	public Class<?> getTargetType() {
		return byte[].class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public byte[] convert(String value) {
		if(value == null) return null;

		try {
			// UTF-8 is fixed regardless of the platform default charset, so "é" always yields the
			// two bytes 0xC3 0xA9.
			return value.getBytes(StandardCharsets.UTF_8);
		} catch(Exception e) {
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}

	// endregion
}
