/*
 * The greatest element of a sequence, known without reading it.
 */
package com.e1c.base.collection;

public interface IKnownMax<T> {
	T getMax();
}
