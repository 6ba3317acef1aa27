/*
 * A mutable int in an object, for counters changed inside lambdas or shared under its monitor.
 */
package com.e1c.base;

public final class BoxedInt {
	public int value;

	public BoxedInt(int value) {
		this.value = value;
	}

	public static BoxedInt of(int value) {
		return new BoxedInt(value);
	}
}
