/*
 * The least element of a sequence, known without reading it.
 */
package com.e1c.base.collection;

public interface IKnownMin<T> {
	T getMin();
}
