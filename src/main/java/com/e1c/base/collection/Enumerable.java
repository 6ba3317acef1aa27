/*
 * A source that hands out a fresh enumeration of its elements on each call.
 */
package com.e1c.base.collection;

import java.util.Enumeration;

@FunctionalInterface
public interface Enumerable<T> {
	Enumeration<T> getEnumeration();
}
