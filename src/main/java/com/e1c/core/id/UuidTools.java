/*
 * Converts UUIDs to and from their 16-byte big-endian form and their text form.
 */
package com.e1c.core.id;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UuidTools {
	/**
	 * The most significant half first, each half big-endian.
	 */
	public static byte[] toBytes(UUID uuid) {
		return ByteBuffer.allocate(16)
				.putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits())
				.array();
	}

	/**
	 * @throws IllegalArgumentException if the array is not exactly 16 bytes long.
	 */
	public static UUID fromBytes(byte[] bytes) {
		if (bytes.length != 16)
			throw new IllegalArgumentException("UUID needs 16 bytes, got " + bytes.length + ".");
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		return new UUID(bb.getLong(), bb.getLong());
	}

	/**
	 * @throws IllegalArgumentException if the text is not a UUID in its standard form.
	 */
	public static UUID fromString(String text) {
		return UUID.fromString(text);
	}
}
