/*
 * An object that supplies its own enumeration properties.
 */
package com.e1c.base.collection;

public interface IHaveEnumerationProps<T> {
	IEnumerationProps<T> getProps();
}
