/*
 * Gets a byte array from an object: arrays pass through unchanged, character sequences go through
 * ConvertStringToBytes, null stays null, and any other type raises a ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

/**
 * A convert class to change java.lang.Object to array of byte.
 */
@Stateless
public final class ConvertObjectToBytes implements IDirectConvert<Object, byte[]> {

    /**
     * A default instance of this class.
     */
    public static final IDirectConvert<Object, byte[]> Instance = new ConvertObjectToBytes();

    private ConvertObjectToBytes() {
    }

    @Override
	public Class<?> getTargetType() {
		return byte[].class;
	}

    @Override
	public Class<?> getOriginType() {
		return Object.class;
	}

    @Override
	public byte[] convert(Object value) {
		if (value instanceof byte[]) {
			// The caller's array itself is returned, not a copy, so writes to the result change
			// the input.
			return (byte[]) value;
		}

		if (value instanceof CharSequence) {
			// Any CharSequence, such as a StringBuilder, is turned into a String first, so every
			// kind of sequence follows the same string rule.
			String str = value.toString();
			return ConvertStringToBytes.Instance.convert(str);
		}

		if (value == null) {
			return null;
		}

		throw new ConvertException(value, getOriginType(), getTargetType(), null);
	}

}
