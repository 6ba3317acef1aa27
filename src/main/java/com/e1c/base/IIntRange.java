/*
 * A range of int positions from start (inclusive) to end (exclusive).
 */
package com.e1c.base;

public interface IIntRange {
	Integer start();

	Integer end();
}
