/*
 * The smallest and the largest of some values; Empty (both null) stands for no values.
 */
package com.e1c.base;

public final class MinMax<T> {
	@SuppressWarnings("rawtypes")
	public static final MinMax Empty = new MinMax<>(null, null);

	public final T min;
	public final T max;

	public MinMax(T min, T max) {
		this.min = min;
		this.max = max;
	}

	public static <T> MinMax<T> of(T min, T max) {
		return new MinMax<>(min, max);
	}

	@SuppressWarnings("unchecked")
	public static <T> MinMax<T> empty() {
		return Empty;
	}
}
