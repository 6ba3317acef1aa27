/*
 * Wraps a java.util.List behind the IReadList interface: reads go to the list by index, size comes
 * from list.size(), and enumeration is built by En.fromList. Factories share one empty instance
 * for null or empty input and clamp array ranges. Equality compares with other ReadLists by their
 * lists, with other IReadLists through LineList.equals and with plain Lists directly, and the hash
 * code is cached after first use.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Supplier;
import com.e1c.meta.Nullable;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public class ReadList<T> implements IReadList<T> {
	
	protected List<T> list;
	
	@SuppressWarnings("rawtypes")
	final static ReadList EMPTY = new ReadList(Collections.emptyList());
	
	/**
	 * Zero means not yet computed; a list whose hash really is zero is rehashed on each call,
	 * which yields the same value.
	 */
	protected volatile int hashCode = 0;

	public ReadList(List<T> list) {
		this.list = Objects.requireNonNull(list);
	}
	
	public static <T> IReadList<T> of(@Nullable List<T> list) {
		
		// An argument that already is an IReadList is returned as is, without wrapping.
		if (list instanceof IReadList) {
			return (IReadList<T>)list;
		}
		
		if (list == null || list.isEmpty())
			return empty();
		
		return new ReadList<>(list);
		
	}
	
	public static <T> ReadList<T> of(T... items) {
		if (items == null || items.length == 0)
			return empty();
		return new ReadList<T>(Arrays.asList(items));
	}
	
	public static <T> ReadList<T> of(T[] items, int skip, int take) {
		if (items == null || items.length == 0)
			return empty();
		// Clamps the window to the array: with 5 items, skip 3 and take 10 give indices 3 to 5,
		// skip -2 with take 4 give 0 to 2, and skip 7 or a negative take give an empty window.
		int from = skip;
		int to = skip + take;
		if (from < 0)
			from = 0;
		if (to > items.length)
			to = items.length;
		if (from > items.length)
			from = items.length;
		if (to < from)
			to = from;
		return new ReadList<T>(Arrays.asList(items).subList(from, to));
	}
	
	public static <T> ReadList<T> empty() {
		return EMPTY;
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	@Override
	public T get(long i) throws IndexOutOfBoundsException {
		// Math.toIntExact throws ArithmeticException for an index outside the int range before the
		// list is asked.
		return list.get(Math.toIntExact(i));
	}

	@Override
	public T get(int i) {
		return list.get(i);
	}
	
	@Override
	public IReadList<T> subList(long index, long count) {
		long from = index;
		// Same clamping as the array factory: on a list of 4, index 2 and count 5 give the range 2
		// to 4. The result wraps a subList view of the same list, not a copy.
		long to = index + count;
		if (from < 0)
			from = 0;
		if (to > list.size())
			to = list.size();
		if (from > list.size())
			from = list.size();
		if (to < from)
			to = from;
		return new ReadList<T>(list.subList(Math.toIntExact(from), Math.toIntExact(to)));
	}
	
	@Override
	public void forAll(Act1<T> next) {
		for (T v : list) {
			try {
				next.accept(v);
			} catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		}
	}
	
	@Override
	public int knownSize() {
		return list.size();
	}
	
	@Override
	public long knownSizeLong() {
		return list.size();
	}

	@Override
	public T firstOrDefault(T defaultValue) {
		if (list.isEmpty()) return defaultValue;
		return list.get(0);
	}

	@Override
	public T firstOrCompute(Supplier<T> defaultValue) {
		if (list.isEmpty()) try {
			return defaultValue.get();
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
		return list.get(0);
	}

	@Override
	public T lastOrDefault(T defaultValue) {
		if (list.isEmpty()) return defaultValue;
		return list.get(list.size() - 1);
	}

	@Override
	public T lastOrCompute(Supplier<T> defaultValue) {
		if (list.isEmpty()) try {
			return defaultValue.get();
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
		return list.get(list.size() - 1);
	}

	@Override
	public T first() throws IndexOutOfBoundsException {
		if (list.isEmpty()) throw new IndexOutOfBoundsException("The given ReadList is empty.");
		return list.get(0);
	}

	@Override
	public T last() throws IndexOutOfBoundsException {
		if (list.isEmpty()) throw new IndexOutOfBoundsException("The given ReadList is empty.");
		return list.get(list.size() - 1);
	}

	@Override
	public T single() throws IndexOutOfBoundsException {
		if (list.size() != 1) throw new IndexOutOfBoundsException("The given ReadList must contains single element.");
		return list.get(0);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
	    if (o == null) return false;
	    if (o instanceof ReadList) {
	    	ReadList<?> readList = (ReadList<?>)o;
	    	return Objects.equals(list, readList.list);
	    } else if (o instanceof IReadList) {
	    	return LineList.equals(this, (IReadList<?>)o);
	    } else if (o instanceof List) {
	    	// A plain List is compared by List.equals, so a ReadList can equal an ArrayList
	    	// holding the same elements.
	    	return Objects.equals(list, o);
	    }
	    return false;
	}
	
	@Override
	public int hashCode() {
		int _hashCode = hashCode;
		if (_hashCode == 0) {
			// Хеш-код вычисляется один раз и кешируется в volatile-поле;
			// локальная переменная избавляет от повторного чтения поля
			_hashCode = list.hashCode();
			hashCode = _hashCode;
		}
		return _hashCode;
	}

	@Override
	public Enumeration<T> getEnumeration() {
		return En.fromList(list);
	}
	
}
