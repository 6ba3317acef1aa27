/*
 * Value read from text together with the span [start, end) of the text it came from. A span of
 * zero length means nothing valid was found.
 */
package com.e1c.base.text.parsers;

public class ParsedValue<T> {
	public final T value;
	public final int start;
	public final int end;

	public ParsedValue(T value, int start, int end) {
		this.value = value;
		this.start = start;
		this.end = end;
	}

	/** Number of chars the value covers. */
	public int length() {
		return this.end - this.start;
	}

	/** True when the span is empty, i.e. nothing was parsed. */
	public boolean isEmpty() {
		return this.end == this.start;
	}

	@Override
	public String toString() {
		return this.value + " [" + this.start + ", " + this.end + ")";
	}
}
