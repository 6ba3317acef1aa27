/*
 * Answers first, last and single-element queries over a Java array and reports the array length as
 * its known size. On an empty array the methods return the default, return the supplier's result
 * or throw IndexOutOfBoundsException, depending on the method.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IOne;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Supplier;

public class OneArray<T> implements IOne<T>, IKnownSize {
	
	/**
	 * Kept by reference, not copied, so later changes to the caller's array show in the answers.
	 */
	T[] arr;
	
	public OneArray(T[] arr) {
		this.arr = arr;
	}
	
	/**
	 * A null array counts as empty here.
	 */
	public boolean isEmpty() throws Exception {
		return arr == null || arr.length == 0;
	}

	@Override
	public int knownSize() {
		return arr.length;
	}

	@Override
	public long knownSizeLong() {
		return arr.length;
	}

	public T firstOrDefault(T defaultValue) {
		if (arr.length == 0)
			return defaultValue;
		return arr[0];
	}

	/**
	 * Any exception from the supplier is handed to UncheckedError.wrapError and the returned error
	 * is thrown.
	 */
	public T firstOrCompute(Supplier<T> defaultValue) {
		if (arr.length == 0) try {
			return defaultValue.get();
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
		return arr[0];
	}

	public T lastOrDefault(T defaultValue) {
		if (arr.length == 0)
			return defaultValue;
		return arr[arr.length - 1];
	}

	public T lastOrCompute(Supplier<T> defaultValue) {
		if (arr.length == 0) try {
			return defaultValue.get();
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
		return arr[arr.length - 1];
	}

	public T first() throws IndexOutOfBoundsException {
		if (arr.length == 0) throw new IndexOutOfBoundsException("The given array is empty.");
		return arr[0];
	}

	@Override
	public T last() throws IndexOutOfBoundsException {
		if (arr.length == 0) throw new IndexOutOfBoundsException("The given array is empty.");
		return arr[arr.length - 1];
	}

	public T single() throws IndexOutOfBoundsException {
		// Zero elements and two or more both fail; e.g. a length of 3 throws rather than returning
		// arr[0].
		if (arr.length != 1) throw new IndexOutOfBoundsException("The given array must contains single element.");
		return arr[0];
	}
	

}
