/*
 * An object that can tell whether it is closed; checkClosed throws once it is.
 */
package com.e1c.base;

public interface ICheckClosed {
	/** Throws (usually ObjectClosedException) when the object is closed. */
	void checkClosed();

	boolean isClosed();
}
