/*
 * What is known about an enumeration without reading it: each as* accessor returns the matching
 * capability or null when it is not known.
 */
package com.e1c.base.collection;

import java.util.Comparator;

public interface IEnumerationProps<T> extends IHaveEnumerationProps<T> {
	IMaxSize asMaxSize();

	IKnownSize asKnownSize();

	IOrdered asOrdered();

	boolean isInfinityItems();

	ICanSkip asCanSkip();

	IKnownMinMax<T> asKnownMinMax();

	IKnownMin<T> asKnownMin();

	IKnownMax<T> asKnownMax();

	boolean isDistinct();

	/** The comparator the elements are ordered or bounded by, or null. */
	Comparator<T> asComparator();

	/** The object the enumeration reads from, or null. */
	Object originalObject();
}
