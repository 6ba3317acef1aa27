/*
 * A wrapper enumeration that tells which enumeration it reads from.
 */
package com.e1c.base.collection;

import java.util.Enumeration;

public interface INestedEnumeration<T> {
	Enumeration<T> getNestedEnumeration();
}
