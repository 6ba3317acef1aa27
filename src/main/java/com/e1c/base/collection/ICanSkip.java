/*
 * An enumeration that can jump over elements without reading them.
 */
package com.e1c.base.collection;

public interface ICanSkip {
	/** Skips n elements; returns false and stays in place when that many are not left. */
	boolean skip(long n) throws Exception;
}
