/*
 * An unchangeable range of int positions from start (inclusive) to end (exclusive).
 */
package com.e1c.base;

public final class IntRange implements IIntRange {
	public final int start;
	public final int end;

	public IntRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public static IntRange of(int start, int end) {
		return new IntRange(start, end);
	}

	@Override
	public Integer start() {
		return start;
	}

	@Override
	public Integer end() {
		return end;
	}
}
