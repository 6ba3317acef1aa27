/*
 * A source whose enumerations must be closed after use.
 */
package com.e1c.base.collection;

@FunctionalInterface
public interface CloseableEnumerable<T> extends Enumerable<T> {
	@Override
	CloseableEnumeration<T> getEnumeration();
}
