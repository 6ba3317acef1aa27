/*
 * A part of a byte array: the array itself (not copied), the offset of the first byte and the
 * number of bytes.
 */
package com.e1c.base;

import java.util.Arrays;

public final class BytesSegment {
	public static final BytesSegment Empty = new BytesSegment(new byte[0], 0, 0);

	public final byte[] array;
	public final int offset;
	public final int length;

	public BytesSegment(byte[] array, int offset, int length) {
		this.array = array;
		this.offset = offset;
		this.length = length;
	}

	/** Wraps the whole array. */
	public static BytesSegment of(byte[] array) {
		return new BytesSegment(array, 0, array.length);
	}

	/** Returns a copy of the segment's bytes. */
	public byte[] getSegment() {
		return Arrays.copyOfRange(array, offset, offset + length);
	}
}
