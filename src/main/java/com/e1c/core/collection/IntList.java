/*
 * A growable list of int values kept in one array, without boxing.
 */
package com.e1c.core.collection;

import java.util.Arrays;

public class IntList {
	protected int[] items;
	protected int size;

	public IntList(int capacity) {
		this.items = new int[capacity];
	}

	public void add(int value) {
		if (size == items.length)
			items = Arrays.copyOf(items, Math.max(4, size * 2));
		items[size++] = value;
	}

	public int get(int i) {
		if (i < 0 || i >= size)
			throw new IndexOutOfBoundsException(i);
		return items[i];
	}

	public int size() {
		return size;
	}
}
