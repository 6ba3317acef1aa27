/*
 * The natural order of Double values, as one shared instance.
 */
package com.e1c.core.order;

import java.util.Comparator;

public final class DoubleComparator implements Comparator<Double> {
	private static final DoubleComparator INSTANCE = new DoubleComparator();

	public static DoubleComparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(Double a, Double b) {
		return Double.compare(a, b);
	}
}
