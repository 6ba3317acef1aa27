/*
 * A part of a source string from begin (inclusive) to end (exclusive).
 */
package com.e1c.base.text;

import java.util.Objects;

public class TextSegment {
	public final String source;
	public final int begin;
	public final int end;

	public TextSegment(String source, int begin, int end) {
		this.source = source;
		this.begin = begin;
		this.end = end;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TextSegment)) return false;
		TextSegment other = (TextSegment) obj;
		// Segments are equal only when the source text and both bounds match, so the same
		// substring taken from different strings or positions gives unequal segments.
		return begin == other.begin && end == other.end && Objects.equals(source, other.source);
	}

	@Override
	public int hashCode() {
		return Objects.hash(source, begin, end);
	}

	@Override
	public String toString() {
		// The constructor does not check the bounds, so substring throws here when begin or end
		// falls outside source or begin exceeds end.
		return source.substring(begin, end);
	}
}
