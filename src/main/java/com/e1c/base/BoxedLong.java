/*
 * A mutable long in an object, for sums changed inside lambdas.
 */
package com.e1c.base;

public final class BoxedLong {
	public long value;

	public BoxedLong(long value) {
		this.value = value;
	}

	public static BoxedLong of(long value) {
		return new BoxedLong(value);
	}
}
