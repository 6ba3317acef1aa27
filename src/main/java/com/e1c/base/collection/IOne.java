/*
 * Picks the first, last or only element of a sequence.
 */
package com.e1c.base.collection;

import com.e1c.base.funcs.Supplier;

public interface IOne<T> {
	T firstOrDefault(T defaultValue);

	T firstOrCompute(Supplier<T> defaultValue);

	T lastOrDefault(T defaultValue);

	T lastOrCompute(Supplier<T> defaultValue);

	/** Throws IndexOutOfBoundsException when there is no element. */
	T first();

	T last();

	/** Throws IndexOutOfBoundsException unless there is exactly one element. */
	T single();
}
