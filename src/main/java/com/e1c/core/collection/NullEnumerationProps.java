/*
 * Supplies an enumeration-properties object that reports nothing: each as-accessor returns null
 * and both boolean queries return false, so callers treat the enumeration as unknown in size,
 * order, bounds and skipping. Subclasses can override single accessors, as ReadMap does to expose
 * a known size.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownMin;
import com.e1c.base.collection.IKnownMinMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOrdered;

import java.util.Comparator;

/** Свойства перечисления, в которых ни одно свойство не известно */
public class NullEnumerationProps<T> implements IEnumerationProps<T> {

	/**
	 * Shared instance typed on Object; it holds no state, so one object can serve any element
	 * type.
	 */
	public final static IEnumerationProps<Object> Null = new NullEnumerationProps<>();

	@Override
	public IMaxSize asMaxSize() {
		return null;
	}

	@Override
	public IKnownSize asKnownSize() {
		return null;
	}

	@Override
	public IOrdered asOrdered() {
		return null;
	}

	@Override
	public boolean isInfinityItems() {
		return false;
	}

	@Override
	public ICanSkip asCanSkip() {
		return null;
	}

	@Override
	public IKnownMinMax<T> asKnownMinMax() {
		return null;
	}

	@Override
	public IKnownMin<T> asKnownMin() {
		return null;
	}

	@Override
	public IKnownMax<T> asKnownMax() {
		return null;
	}

	@Override
	public boolean isDistinct() {
		return false;
	}

	@Override
	public Comparator<T> asComparator() {
		return null;
	}

	@Override
	public Object originalObject() {
		return null;
	}

	public IEnumerationProps<T> getProps() {
		return this;
	}



}
