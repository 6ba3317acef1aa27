/*
 * A value together with a flag telling whether this call created it (new) or found it already
 * there (old).
 */
package com.e1c.base;

public final class MaybeNew<T> {
	public final T value;
	public final boolean isNew;

	public MaybeNew(T value, boolean isNew) {
		this.value = value;
		this.isNew = isNew;
	}

	public static <T> MaybeNew<T> asNew(T value) {
		return new MaybeNew<>(value, true);
	}

	public static <T> MaybeNew<T> asOld(T value) {
		return new MaybeNew<>(value, false);
	}
}
