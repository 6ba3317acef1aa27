/*
 * A counted reference to a shared object: every share is one more reference that must be closed,
 * and closing the last one closes the object.
 */
package com.e1c.base;

import java.util.function.Supplier;

public interface ISharedRef<T> extends ICloseableObj, Supplier<T> {
	/** Another reference to the same object; throws ObjectClosedException when the object is closed. */
	ISharedRef<T> share();

	/** Like share, but gives null when the object is already closed. */
	ISharedRef<T> tryShare();

	/** A snapshot of the number of open references. */
	int refsCount();
}
