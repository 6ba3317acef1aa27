/*
 * The natural order of Long values, as one shared instance.
 */
package com.e1c.core.order;

import java.util.Comparator;

public final class LongComparator implements Comparator<Long> {
	private static final LongComparator INSTANCE = new LongComparator();

	public static LongComparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(Long a, Long b) {
		return Long.compare(a, b);
	}
}
