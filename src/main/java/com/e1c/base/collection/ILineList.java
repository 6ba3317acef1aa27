/*
 * A mutable list that is also a read list.
 */
package com.e1c.base.collection;

import com.e1c.base.funcs.Predicate;

import java.util.List;

public interface ILineList<T> extends List<T>, IReadList<T> {
	/** Keeps the elements that pass the filter; returns how many were removed. */
	int filter(Predicate<T> filter);

	/** Drops the elements from newSize on; returns the new size. */
	int shrinkTo(int newSize);
}
