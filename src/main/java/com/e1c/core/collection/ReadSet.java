/*
 * Wraps a java.util.Set behind IReadSet, answering membership, size, iteration and equality from
 * the held set. Factories build a HashSet from varargs or an EnumSet from enum values, with one
 * shared empty instance for null input. containsAll accepts a Collection, an Enumeration or an
 * Enumerable, closing the last one's enumeration through Close.closeOne after the check.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IReadSet;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.core.Close;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class ReadSet<T> implements IReadSet<T> {
	
    final static ReadSet EMPTY = new ReadSet(Collections.emptySet());

    final protected Set<T> set;
	
	public ReadSet(Set<T> set) {
		if (set == null) {
			set = Collections.emptySet();
		}
		this.set = set;
	}
	
	public static <T> ReadSet<T> empty() {
		return EMPTY;
	}
	
	public static <T> ReadSet<T> of(Set<T> set) {
		if (set == null)
			return empty();
		return new ReadSet<>(set);
	}
	
	public static <T> ReadSet<T> of(T... set) {
		if (set == null || set.length == 0)
			return empty();
		// Duplicate arguments collapse; of("a", "a", "b") yields a set of two.
		HashSet<T> hs = new HashSet<>(set.length);
		for (T e : set)
			hs.add(e);
		return new ReadSet<>(hs);
	}

	
	@SuppressWarnings("unchecked")
	public static <T extends Enum<T>> ReadSet<T> of(Class<T> enumType, T... enumSet) {
		// noneOf needs the class because the values may be absent; with none given the result is
		// an empty EnumSet, not the shared empty instance.
		EnumSet<T> es = EnumSet.noneOf(enumType);
		for (T v: enumSet) {
			es.add(v);
		}
		return new ReadSet<T>(es);
	}
	
	public static <T extends Enum<T>> ReadSet<T> of(Class<T> enumType, Iterable<T> enumSet) {
		EnumSet<T> es = EnumSet.noneOf(enumType);
		for (T v: enumSet) {
			es.add(v);
		}
		return new ReadSet<T>(es);
	}
	
	public Set<T> innerSet() {
		return set;
	}
	
	@Override
	public boolean contains(T v) {
		return set.contains(v);
	}
	
	
	/**
	 * Returns the first value of vals, in their order, that the set contains, or null when none
	 * does.
	 */
	public T findFirst(Iterable<? extends T> vals) {
		for (T v : vals) {
			if (set.contains(v))
				return v;
		}	
		return null;
	}
	
	public boolean containsAll(Collection<? extends T> vals) {
		return set.containsAll(vals);
	}
	
	public boolean containsAll(Enumeration<? extends T> vals) {
		// Stops at the first element not in the set, leaving the rest unread; an empty enumeration
		// gives true.
		while (vals.hasMoreElements()) {
			if (!set.contains(vals.nextElement()))
				return false;
		}
		return true;
	}
	
	public boolean containsAll(Enumerable<? extends T> vals) {
		Enumeration<? extends T> en = vals.getEnumeration();
		try {
			return containsAll(en);
		} finally {
			// Closing in finally releases the enumeration even when the check throws.
			Close.closeOne(en);
		}
	}
	
	@Override
	public Enumeration<T> getEnumeration() {
		
		// One iterator per call backs the returned enumeration, while its knownSize reads the set
		// size live.
		Iterator<T> iterator = this.set.iterator();
		
		class _En implements Enumeration<T>, IKnownSize {

			@Override
			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			@Override
			public T nextElement() {
				return iterator.next();
			}

			@Override
			public int knownSize() {
				return ReadSet.this.set.size();
			}

			@Override
			public long knownSizeLong() {
				return ReadSet.this.set.size();
			}

		}
		return new _En();
	}
	
	public void forAll(Act1<T> next) {
		for (T e: set) {
			try {
				next.accept(e);
			} catch (Exception ex) {
				throw UncheckedError.wrapError(ex);
			}
		}
	}
	
	@Override
	public int knownSize() {
		return this.set.size();
	}
	
	public long knownSizeLong() {
		return this.set.size();
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
	    if (o == null || getClass() != o.getClass()) return false;
	    return Objects.equals(this.set, ((ReadSet<?>) o).set);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(this.set);
	}

}
