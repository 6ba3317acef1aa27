/*
 * Stateless singleton converter that builds a UUID from a byte array by delegating to
 * UuidTools.fromBytes. Null gives null, and no length check is made here, so any size rule is left
 * to UuidTools.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.id.UuidTools;
import com.e1c.meta.Stateless;

import java.util.UUID;

@Stateless
public final class ConvertBytesToUuid implements IDirectConvert<byte[], UUID> {

	public final static IDirectConvert<byte[], UUID> Instance = new ConvertBytesToUuid();

	private ConvertBytesToUuid() {
	}

	@Override
	public Class<?> getTargetType() {
		return UUID.class;
	}

	@Override
	public Class<?> getOriginType() {
		return byte[].class;
	}

	@Override
	public UUID convert(byte[] value) {
		if (null == value) {
			return null;
		}
		return UuidTools.fromBytes(value);
	}
}
