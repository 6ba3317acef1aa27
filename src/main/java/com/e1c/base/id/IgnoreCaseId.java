/*
 * An identifier made of a text, compared ignoring case (as String.equalsIgnoreCase does), with a
 * position that equality ignores; of(text) gives position 0.
 */
package com.e1c.base.id;

import java.util.Objects;

public final class IgnoreCaseId implements IOrderedId {
	public final String text;
	public final int order;
	private final int hash;

	public IgnoreCaseId(String text, int order) {
		this.text = Objects.requireNonNull(text);
		this.order = order;
		int h = 0;
		for (int i = 0; i < text.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(text.charAt(i)));
		this.hash = h;
	}

	public static IgnoreCaseId of(String text) {
		return new IgnoreCaseId(text, 0);
	}

	public static IgnoreCaseId of(String text, int order) {
		return new IgnoreCaseId(text, order);
	}

	@Override
	public int order() {
		return order;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IgnoreCaseId && text.equalsIgnoreCase(((IgnoreCaseId) o).text);
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String toString() {
		return text;
	}
}
