/*
 * The natural order of Integer values, as one shared instance.
 */
package com.e1c.core.order;

import java.util.Comparator;

public final class IntComparator implements Comparator<Integer> {
	private static final IntComparator INSTANCE = new IntComparator();

	public static IntComparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(Integer a, Integer b) {
		return Integer.compare(a, b);
	}
}
