/*
 * Picks the first of its arguments that is not null.
 */
package com.e1c.base;

public final class FirstNotNull {
	private FirstNotNull() {
	}

	/** Returns first when it is not null, otherwise second (which may be null). */
	public static <T> T of(T first, T second) {
		return first != null ? first : second;
	}
}
