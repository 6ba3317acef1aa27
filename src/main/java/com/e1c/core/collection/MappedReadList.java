/*
 * A read-only list view that applies a mapping function to elements of an underlying IReadList
 * each time they are read, without storing mapped values. Size and emptiness are delegated to the
 * source list, and a slice wraps the source's sublist with the same function, so mapping stays
 * lazy. Equality compares mapped elements through LineList.equals, and the hash is computed over
 * mapped elements once and cached.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Function;
import com.e1c.base.funcs.Supplier;

import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public class MappedReadList<TIn, TOut>
	implements IReadList<TOut>
{

	/**
	 * A shared raw-typed instance over an empty ReadList with the identity function, returned by
	 * empty() for any type arguments.
	 */
	protected final static MappedReadList EMPTY = new MappedReadList(ReadList.empty(), o -> o);
	
	protected final IReadList<TIn> list;
	protected final Function<TIn, TOut> map;
	/**
	 * Volatile so that a hash stored by one thread is seen by others. A list whose real hash is 0
	 * is recomputed on each call.
	 */
	protected volatile int hashCode = 0; // 0 - не вычислено
	
	public MappedReadList(IReadList<TIn> list, Function<TIn, TOut> map) {
		// Both arguments are required here. The of factories return null for a null source instead
		// of throwing, but a null map still fails here.
		this.map = Objects.requireNonNull(map);
		this.list = Objects.requireNonNull(list);
	}
	
	public static <TIn, TOut> MappedReadList<TIn, TOut> of(IReadList<TIn> list, Function<TIn, TOut> map) {
		if (list == null) return null;
		return new MappedReadList<>(list, map);
	}
	
	public static <TIn, TOut> MappedReadList<TIn, TOut> of(TIn[] array, Function<TIn, TOut> map) {
		if (array == null) return null;
		return new MappedReadList<>(ReadList.of(array), map);
	}
	
	public static <TIn, TOut> MappedReadList<TIn, TOut> empty() {
		return EMPTY;
	}
	
	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}
	
	@Override
	public TOut get(long i) throws IndexOutOfBoundsException {
		try {
			// The function runs on every read, so reading the same index twice calls map twice.
			return map.apply(list.get(i));
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}
	
	@Override
	public TOut get(int i) {
		try {
			return map.apply(list.get(i));
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}

	@Override
	public IReadList<TOut> subList(long index, long count) {
		// Index and count follow the source list's subList rules; the same function is applied
		// again to the slice.
		IReadList<TIn> subList = list.subList(index, count);
		return new MappedReadList<>(subList, map);
	}

	@Override
	public void forAll(Act1<TOut> next) {
		// Each element is mapped just before it is passed to next.
		list.forAll(v -> next.accept(map.apply(v)));
	}
	
	@Override
	public int knownSize() {
		return list.knownSize();
	}

	@Override
	public long knownSizeLong() {
		return list.knownSizeLong();
	}

	@Override
	public TOut firstOrDefault(TOut defaultValue) {
		if (list.isEmpty()) {
			return defaultValue;
		}
		return get(0);					  
	}
	
	@Override
	public TOut firstOrCompute(Supplier<TOut> defaultValue) {
		if (list.isEmpty()) {
			try {
				return defaultValue.get();
			}
			catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		}
		return get(0);
	}

	@Override
	public TOut lastOrDefault(TOut defaultValue) {
		if (list.isEmpty()) {
			return defaultValue;
		}
		// The last index comes from the source's long size, so lists longer than int range still
		// work.
		return get(list.knownSizeLong() - 1);
	}
	
	@Override
	public TOut lastOrCompute(Supplier<TOut> defaultValue) {
		if (list.isEmpty()) {
			try {
				return defaultValue.get();
			}
			catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		}
		return get(list.knownSizeLong() - 1);
	}
	
	@Override
	public TOut first() throws IndexOutOfBoundsException {
		if (list.isEmpty()) {
			throw new IndexOutOfBoundsException("The given ReadList is empty.");
		}
		return get(0);
	}
	
	@Override
	public TOut last() throws IndexOutOfBoundsException {
		if (list.isEmpty()) {
			throw new IndexOutOfBoundsException("The given ReadList is empty.");
		}
		return get(list.knownSizeLong() - 1);
	}

	@Override
	public TOut single() throws IndexOutOfBoundsException {
		// Any source size other than one, including zero, throws.
		if (list.knownSizeLong() != 1) {
			throw new IndexOutOfBoundsException("The given ReadList must contains single element.");
		}
		return get(0);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// IReadList is tested first, so an object that is both an IReadList and a List, such as a
		// LineList, is compared through the IReadList overload.
		if (obj instanceof IReadList) {
			return LineList.equals(this, (IReadList)obj);
		}
		else if (obj instanceof List<?>) {
			return LineList.equals(this, (List)obj);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Reads the field once into a local so the check and the return see the same value.
		// Concurrent callers may each compute the hash and store the same result.
		int _hashCode = hashCode;
		if (_hashCode == 0) {
			_hashCode = LineList.hashCode(this);
			hashCode = _hashCode;
		}
		return _hashCode;
	}
	
	// ====================== Enumerable =============================
	
	@Override
	public Enumeration<TOut> getEnumeration() {
		return En.fromReadList(this);
	}
	
}
