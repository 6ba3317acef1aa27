/*
 * An enumeration that can go back to its first element.
 */
package com.e1c.base.collection;

public interface ICanResetEnumeration {
	void reset();
}
