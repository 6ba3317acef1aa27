/*
 * Reads the chars of a source text one by one.
 */
package com.e1c.base.text;

public interface TextReader {
	String getSource();

	/** The next char, or -1 at the end. */
	int read();
}
