/*
 * Test of a single char, the primitive counterpart of Predicate<Character>.
 */
package com.e1c.base.text;

@FunctionalInterface
public interface CharPredicate {
	boolean test(char c);
}
