/*
 * Elements come in sorted order, ascending or descending.
 */
package com.e1c.base.collection;

public interface IOrdered {
	boolean ascending();
}
