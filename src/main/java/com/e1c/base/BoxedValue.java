/*
 * A mutable reference in an object, for values set inside lambdas or handed over under its
 * monitor.
 */
package com.e1c.base;

public final class BoxedValue<T> {
	public T value;

	public BoxedValue(T value) {
		this.value = value;
	}

	public static <T> BoxedValue<T> of(T value) {
		return new BoxedValue<>(value);
	}
}
