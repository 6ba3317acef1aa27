/*
 * Parser of text into a value of type T that never fails: text it cannot read gives a default,
 * either the parser's own or one given for the call.
 */
package com.e1c.base.text.parsers;

public interface ITryParser<T> {
	/** The parser's own default value. */
	T defaultValue();

	/** Parses the text, or returns {@link #defaultValue()} when it cannot. */
	T tryParse(String str);

	/** Parses the text, or returns the given default when it cannot. */
	T tryParse(String str, T defaultValue);
}
