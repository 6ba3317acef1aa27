/*
 * A read-only set.
 */
package com.e1c.base.collection;

public interface IReadSet<T> extends IKnownSize, Enumerable<T> {
	boolean contains(T v);
}
