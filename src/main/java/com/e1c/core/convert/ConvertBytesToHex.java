/*
 * Wraps a byte array as hex text data through HexData.toText, which receives a supplier opening a
 * new stream over the whole array on each call; null gives null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.text.IHexData;
import com.e1c.core.text.HexData;
import com.e1c.meta.Stateless;

import java.io.ByteArrayInputStream;

@Stateless
public final class ConvertBytesToHex implements IDirectConvert<byte[], IHexData> {

	public final static IDirectConvert<byte[], IHexData> Instance = new ConvertBytesToHex();

	private ConvertBytesToHex() {
	}

	@Override
	public Class<?> getTargetType() {
		return IHexData.class;
	}

	@Override
	public Class<?> getOriginType() {
		return byte[].class;
	}

	@Override
	public IHexData convert(byte[] value) {
		if (null == value) {
			return null;
		}
		return HexData.toText(() -> new ByteArrayInputStream(value));
	}
}
