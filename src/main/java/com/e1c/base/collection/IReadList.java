/*
 * A read-only list indexed by int or long.
 */
package com.e1c.base.collection;

import com.e1c.base.funcs.Act1;

public interface IReadList<T> extends IOne<T>, IKnownSize, Enumerable<T> {
	boolean isEmpty();

	T get(long i);

	T get(int i);

	/** A view of count elements from index, clipped to the list. */
	IReadList<T> subList(long index, long count);

	void forAll(Act1<T> next);
}
