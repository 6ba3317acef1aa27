/*
 * An object that knows how many elements it holds without reading them.
 */
package com.e1c.base.collection;

public interface IKnownSize {
	/** The element count; may fail when it does not fit in an int. */
	int knownSize();

	long knownSizeLong();
}
