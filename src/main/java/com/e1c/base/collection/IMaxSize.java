/*
 * An upper bound on the number of elements an enumeration can still give.
 */
package com.e1c.base.collection;

public interface IMaxSize {
	long maxSize();
}
