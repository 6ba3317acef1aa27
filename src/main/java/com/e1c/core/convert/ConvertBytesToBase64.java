/*
 * Wraps a byte array as MIME-style Base64 data. Base64Text receives a supplier that opens a new
 * stream over the whole array on each call, and null input gives null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.Base64Type;
import com.e1c.base.text.IBase64Data;
import com.e1c.core.text.Base64Text;
import com.e1c.meta.Stateless;

import java.io.ByteArrayInputStream;

@Stateless
public final class ConvertBytesToBase64 implements IDirectConvert<byte[], IBase64Data> {

	public final static IDirectConvert<byte[], IBase64Data> Instance = new ConvertBytesToBase64();

	private ConvertBytesToBase64() {
	}

	@Override
	public Class<?> getTargetType() {
		return IBase64Data.class;
	}

	@Override
	public Class<?> getOriginType() {
		return byte[].class;
	}

	@Override
	public IBase64Data convert(byte[] value) {
		if (null == value) {
			return null;
		}
		// The lambda captures the array itself; no copy is made here.
		return Base64Text.ofSourceData(() -> new ByteArrayInputStream(value), Base64Type.Base64Mime);
	}
}
