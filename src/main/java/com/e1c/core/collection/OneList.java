/*
 * Answers first, last and single-element queries over a java.util.List by index and reports the
 * list size as its known size. A null list is replaced by an empty one, so queries see an empty
 * list rather than null.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IOne;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Supplier;

import java.util.Collections;
import java.util.List;

public class OneList<T> implements IOne<T>, IKnownSize {

	/**
	 * Kept by reference, so later changes to the caller's list show in the answers.
	 */
	List<T> list;
	
	public OneList(List<T> list) {
		if (list == null) list = Collections.emptyList();
		this.list = list;
	}

	@Override
	public int knownSize() {
		return list.size();
	}

	@Override
	public long knownSizeLong() {
		return list.size();
	}

	public T firstOrDefault(T defaultValue) {
		if (list.isEmpty()) return defaultValue;
		return list.get(0);
	}

	/**
	 * Exceptions from the supplier are handed to UncheckedError.wrapError and the result is
	 * thrown.
	 */
	public T firstOrCompute(Supplier<T> defaultValue) {
		if (list.isEmpty()) try {
			return defaultValue.get();
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
		return list.get(0);
	}

	public T lastOrDefault(T defaultValue) {
		if (list.isEmpty()) return defaultValue;
		return list.get(list.size() - 1);
	}

	public T lastOrCompute(Supplier<T> defaultValue) {
		if (list.isEmpty()) try {
			return defaultValue.get();
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
		return list.get(list.size() - 1);
	}

	public T first() throws IndexOutOfBoundsException {
		if (list.isEmpty()) throw new IndexOutOfBoundsException("The given ReadList is empty.");
		return list.get(0);
	}

	@Override
	public T last() throws IndexOutOfBoundsException {
		if (list.isEmpty()) throw new IndexOutOfBoundsException("The given ReadList is empty.");
		return list.get(list.size() - 1);
	}

	public T single() throws IndexOutOfBoundsException {
		// Both an empty list and a list of two or more elements throw.
		if (list.size() != 1) throw new IndexOutOfBoundsException("The given ReadList must contains single element.");
		return list.get(0);
	}

}
