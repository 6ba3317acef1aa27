/*
 * A function call such as foo(a, b) read from text, with the span of text it covers.
 */
package com.e1c.base.text.parsers;

public class ParsedFunc extends ParsedValue<FuncArgs> {
	public ParsedFunc(FuncArgs value, int start, int end) {
		super(value, start, end);
	}
}
