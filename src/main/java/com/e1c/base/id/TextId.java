/*
 * An identifier made of a text, compared case-sensitively.
 */
package com.e1c.base.id;

import java.util.Objects;

public final class TextId implements IId {
	public final String text;

	public TextId(String text) {
		this.text = Objects.requireNonNull(text);
	}

	public static TextId of(String text) {
		return new TextId(text);
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash both use the exact text, so TextId.of("Ab") and TextId.of("ab") are
		// different keys, and a TextId never equals an IgnoreCaseId of the same text.
		return o instanceof TextId && text.equals(((TextId) o).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
