/*
 * A test of length chars of an array from offset.
 */
package com.e1c.base.text;

@FunctionalInterface
public interface CharArrayTest {
	boolean test(char[] chars, int offset, int length);
}
