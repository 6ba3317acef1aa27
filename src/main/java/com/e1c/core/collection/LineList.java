/*
 * An ArrayList-based list that adds in-place filtering, first/last helpers and long-indexed read
 * views, plus static helpers for copying, summing, hashing and comparing lists, iterators and
 * enumerations. Instance methods work on the inherited array storage. The static copy methods
 * first size a new LineList through KnownSize when the source's size can be learned, then fill it
 * through the addAll overloads. Checked exceptions thrown by callbacks such as predicates, mapping
 * functions and suppliers are rethrown through UncheckedError.wrapError. Helpers that obtain an
 * iterator or enumeration themselves, such as addAll(Iterable) or hashCode(Iterable), pass it to
 * Close.closeOne in a finally block.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.collection.IReadSet;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Function;
import com.e1c.base.funcs.Predicate;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.Close;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Extending ArrayList means that inherited size, get, set and removeRange act on the same storage
 * the ILineList methods use, and a LineList can be passed anywhere a java.util.List is expected.
 */
public class LineList<T>
	extends ArrayList<T>
	implements ILineList<T>
{
	
	public LineList() {
	}

	public LineList(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Takes the elements of the given collection in its iteration order.
	 */
	public LineList(Collection<T> list) {
		super(list);
	}
	
	// ========================= IList ===================================
	
	@Override
	public int filter(Predicate<T> filter) {
		// Keeps the elements for which the predicate returns true, moves them down in place in
		// their original order, and returns how many were removed. The predicate is called once
		// per element.
		int i = 0;
		int s = size();
		try {
			// First pass: skips the leading run of kept elements, which never need to move; i
			// stops at the first element to drop.
			for (; i < s; i++) {
				T v = get(i);
				if (!filter.test(v)) {
					break;
				}
			}
			if (i == s) { // не нашли ничего удаляемого
				return 0;
			}
			int p = i; // новый размер = позиция первого удаляемого
			// Example: for [1, 2, 3, 4, 5] with an odd test, the first pass stops at i = 1, so p =
			// 1. Then 3 is set at 1, 4 is skipped, 5 is set at 2, and p ends at 3. The list is
			// shrunk to [1, 3, 5] and the method returns 5 - 3 = 2. If the predicate throws in
			// this loop, the elements already moved stay moved and the list is not shrunk.
			while (++i < s) { // анализируем следующие элементы
				T v = get(i); // получаем следующее значение, если его нужно оставить, помещаем на позицию p
				if (filter.test(v)) {
					set(p++, v);
				}
			}
			// укорачиваем список до размера = p
			shrinkTo(p);
			return s - p;
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}

	/**
	 * Appends up to count elements of array, starting at index. count is clipped to what remains
	 * after index, so nothing is added when index is at or past the end or when count is zero or
	 * negative. Example: length 5, index 3, count 10 gives count 2 and adds array[3] and array[4].
	 */
	public void addAll(T[] array, int index, int count) {
		count = Math.min(array.length - index, count);
		if (count <= 0) {
			return;
		}
		
		// Reserves room once, so the add loop below does not reallocate on each element.
		ensureCapacity(size() + count);
		int end = index + count;
		while (index < end) {
			add(array[index++]);
		}
	}

	public void addAll(T[] array) {
		addAll(array, 0, array.length);
	}
	
	/**
	 * Pre-sizes only when KnownSize reports a positive count; otherwise the list grows as elements
	 * arrive. The enumeration is drained here but not closed.
	 */
	public void addAll(Enumeration<T> en) {
		int knownSize = KnownSize.getKnownSize(en);
		if (knownSize > 0) {
			ensureCapacity(size() + knownSize);
		}
		while (en.hasMoreElements()) {
			T v = en.nextElement();
			add(v);
		}
	}

	/**
	 * Returns a view that starts at start and covers the run of consecutive elements matching
	 * condition. start goes through Math.toIntExact, so a value outside int range throws
	 * ArithmeticException. Example: [2, 4, 5, 6] from 0 with an even test gives c = 2 and a view
	 * of [2, 4].
	 */
	public IReadList<T> takeWhile(long start, Predicate<T> condition) {
		int c = countWhile(this, Math.toIntExact(start), condition);
		return this.subList(start, c);
	}

	public IReadList<T> takeWhile(int start, Predicate<T> condition) {
		int c = countWhile(this, start, condition);
		// The casts select subList(long, long), whose second argument is a count.
		// ArrayList.subList(int, int) would read c as an end index instead.
		return this.subList((long) start, (long) c);
	}

	@Override
	public int shrinkTo(int newSize) {
		if (newSize < size()) {
			removeRange(newSize, size());
		}
		return size();
	}

	/**
	 * Replaces the last element and returns the element it replaced. An empty list gets an
	 * explicit IndexOutOfBoundsException instead of an attempt to set index -1.
	 */
	public T setLast(T v) {
		int size = size();
		if (size == 0) {
			throw new IndexOutOfBoundsException("The given List is empty.");
		}
		return set(size - 1, v);
	}

	public T setFirst(T v) {
		int size = size();
		if (size == 0) {
			throw new IndexOutOfBoundsException("The given List is empty.");
		}
		return set(0, v);
	}
	
	/**
	 * Returns the index of the first element at or after start that passes test, or -1 when none
	 * does, including when start is at or past the size. A negative start makes get throw.
	 */
	public int findFirst(int start, Predicate<T> test) {
		int end = size();
		for (int j = start; j < end; j++) {
			T o = this.get(j);
			try {
				if (test.test(o)) {
					return j;
				}
			}
			catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		}
		return -1;
	}
	
	/**
	 * Scans from the last index down to 0, so it returns the highest matching index, or -1 when
	 * nothing matches or the list is empty.
	 */
	public int findLast(Predicate<T> test) {
		for(int i = size() - 1; i >= 0; i--){
			T o = this.get(i);
			try {
				if (test.test(o)) {
					return i;
				}
			}
			catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		}
		return -1;
	}

	/**
	 * Builds a new LineList by applying map to each element in index order; later adds or removals
	 * on this list do not change the result's size.
	 */
	public <TOut> ILineList<TOut> map(Function<T, TOut> map) {
		return LineList.copy(this, map);
	}
	
	/**
	 * Adapts the long-indexed IReadList accessor to ArrayList.get. An index outside int range
	 * throws ArithmeticException before any bounds check.
	 */
	@Override
	public T get(long i) {
		return get(Math.toIntExact(i));
	}

	/**
	 * The second argument is a count, not an end index: the view covers index to index + count,
	 * clipped to the range 0 to size(). Example: on a list of size 5, subList(3, 10) gives to =
	 * 13, clipped to 5, so the view holds elements 3 and 4.
	 */
	@Override
	public IReadList<T> subList(long index, long count) {
		long from = index;
		long to = index + count;
		
		if (from < 0) {
			from = 0;
		}
		if (to > size()) {
			to = size();
		}
		// An index past the end or a negative count gives an empty view.
		if (from > size()) {
			from = size();
		}
		if (to < from) {
			to = from;
		}
		return new ReadList<>(this.subList(Math.toIntExact(from), Math.toIntExact(to)));
	}

	/**
	 * Calls next for each element in list order through ArrayList's iterator. If next adds or
	 * removes elements of this list during the loop, the iterator can fail with
	 * ConcurrentModificationException.
	 */
	@Override
	public void forAll(Act1<T> next) {
		for(T v : this){
			try {
				next.accept(v);
			}
			catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		}
	}
	
	// ===================== ICollection ===========================
	
	@Override
	public int knownSize() {
		// An in-memory list knows its exact size, so both size queries return size().
		return size();
	}
	
	@Override
	public long knownSizeLong() {
		return size();
	}
	
	// ===================== IReadList ===========================
	
	@Override
	public T firstOrDefault(T defaultValue) {
		// defaultValue is returned only for an empty list; a null first element is returned as is.
		if (isEmpty()) {
			return defaultValue;
		}
		return get(0);					  
	}
	
	@Override
	public T firstOrCompute(Supplier<T> defaultValue) {
		// The supplier is called only when the list is empty; otherwise it is not invoked at all.
		if (isEmpty()) {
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
	public T lastOrDefault(T defaultValue) {
		if (isEmpty()) {
			return defaultValue;
		}
		return get(size() - 1);
	}
	
	@Override
	public T lastOrCompute(Supplier<T> defaultValue) {
		// As with firstOrCompute, the supplier runs only for an empty list, and its checked
		// exceptions are wrapped.
		if (isEmpty()) {
			try {
				return defaultValue.get();
			}
			catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		}
		return get(size() - 1);
	}
	
	@Override
	public T first() throws IndexOutOfBoundsException {
		if (isEmpty()) {
			throw new IndexOutOfBoundsException("The given ReadList is empty.");
		}
		return get(0);
	}
	
	@Override
	public T last() throws IndexOutOfBoundsException {
		if (isEmpty()) {
			throw new IndexOutOfBoundsException("The given ReadList is empty.");
		}
		return get(size() - 1);
	}
	
	@Override
	public T single() throws IndexOutOfBoundsException {
		// Any size other than exactly one, including zero, throws IndexOutOfBoundsException.
		if (size() != 1) {
			throw new IndexOutOfBoundsException("The given ReadList must contains single element.");
		}
		return get(0);
	}
	
	/**
	 * The List check comes first, so comparison with any java.util.List, including another
	 * LineList, uses ArrayList.equals. An IReadList that is not a List is compared element by
	 * element through the static equals. The inherited ArrayList.hashCode uses the same 31-based
	 * formula as the static hashCode helpers below.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof List<?>) {
			return super.equals(obj);
		}
		if (obj instanceof IReadList<?>) {
			return equals((IReadList<T>) this, (IReadList<T>) obj);
		}
		else {
			return false;
		}
	}
	
	// ====================== Enumerable =============================
	
	@Override
	public Enumeration<T> getEnumeration() {
		return En.fromList(this);
	}
	
	// ====================== Other ===================================
	
	public void sort() {
		// Uses the comparator from IEnumerationProps when this instance implements that interface
		// and supplies a comparator.
		if (this instanceof IEnumerationProps) {
			IEnumerationProps props = (IEnumerationProps)this;
			Comparator<T> cmp = props.asComparator();
			if (cmp != null) {
				Collections.sort(this, cmp);
				return;
			}
		}
		// A null comparator makes Collections.sort use natural ordering, so the elements must be
		// Comparable or the sort throws ClassCastException.
		Collections.sort(this, null);
	}
	
	/** Заменяет null-list на пустой список. */
	public static <T> List<T> notNull(List<T> list) {
		return (list == null ? Collections.emptyList() : list);
	}
	
	public static <T> LineList<T> preparedEmptyList(Object collection) {
		// The list is pre-sized only when KnownSize reports a positive count for collection; zero
		// or a negative result falls back to the default capacity.
		int knownSize = KnownSize.getKnownSize(collection);
		LineList<T> list = null;
		if (knownSize > 0) {
			list = new LineList<T>(knownSize);
		}
		else {
			list = new LineList<T>();
		}
		return list;
	}
	
	/**
	 * The cast from TIn to TOut is unchecked and erased, so a wrongly typed element is not caught
	 * here, only where it is later used as TOut.
	 */
	public static <TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(TCollection to, Enumeration<TIn> from) {
		while (from.hasMoreElements()) {
			to.add((TOut)from.nextElement());
		}
		return to;
	}
	
	/**
	 * Adds at most count elements and stops early when from runs out. A count of zero or less adds
	 * nothing and reads nothing from from.
	 */
	public static <TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(TCollection to, Enumeration<TIn> from, int count) {
		for (int rest = count; rest > 0; rest--) {
			if (!from.hasMoreElements()) break;
			to.add((TOut)from.nextElement());
		}
		return to;
	}
	
	/**
	 * Drains the iterator without closing it; the Iterable overload closes the iterator it
	 * creates.
	 */
	public static <T, TCollection extends Collection<T>> TCollection addAll(TCollection to, Iterator<T> from) {
		while (from.hasNext()) {
			to.add(from.next());
		}
		return to;
	}
	
	/** Добавляет в to значения из from. */
	public static <T, TCollection extends Collection<T>> TCollection addAll(TCollection to, T[] from) {
		if (from == null) {
			return to;
		}
		for (T t : from) {
			to.add(t);
		}
		return to;
	}
	
	/** Добавляет в to значения из from. */
	public static <T, TCollection extends ArrayList<T>> TCollection addAll(TCollection to, T[] from) {
		// For a target whose static type is an ArrayList, the compiler picks this more specific
		// overload, which reserves room for all of from before adding.
		if (from == null) {
			return to;
		}
		to.ensureCapacity(to.size() + from.length);
		for (T t : from) {
			to.add(t);
		}
		return to;
	}
	
	/** Добавляет в to значения из from. */
	public static <T, TCollection extends Collection<T>> TCollection addAll(TCollection to, T[] from, int start, int end) {
		// Adds from[start] through from[end - 1] with no clipping, so start and end must lie
		// within the array. A start at or past end adds nothing.
		if (from == null) {
			return to;
		}
		while (start < end) {
			to.add(from[start++]);
		}
		return to;
	}
	
	public static <T, TCollection extends Collection<T>> TCollection addAll(TCollection to, Iterable<T> from) {
		// The iterator is created here, so it is closed in finally whether adding succeeds or
		// throws.
		Iterator<T> iter = from.iterator();
		try {
			return addAll(to, iter);
		}
		finally {
			Close.closeOne(iter);
		}
	}

	public static <T, TCollection extends Collection<T>> TCollection addAll(TCollection to, Enumerable<T> from) {
		Enumeration<T> iter = from.getEnumeration();
		try {
			return addAll(to, iter);
		}
		finally {
			Close.closeOne(iter);
		}
	}

	/** Создает список на основе выгружаемых из en значений.
	 * Если вы не можете изменять en, сделайте for i: copy(en, i). */
	public static <T> LineList<T> copy(Enumeration<T> items) {
		LineList<T> list = preparedEmptyList(items);
		return addAll(list, items);
	}

	public static <T> LineList<T> copy(Enumerable<T> items) {
		Enumeration<T> en = items.getEnumeration();
		try {
			return copy(en);
		}
		finally {
			Close.closeOne(en);
		}
	}
	
	/** Создает список на основе count первых значений из items. */
	public static <T> LineList<T> copy(Enumeration<T> items, int count) {
		// When KnownSize reports a non-negative size, count is capped to it. Example: a known size
		// of 3 with count 10 gives a capacity of 3 and reads at most 3 elements, and a known size
		// of 0 reads nothing. With a negative result count is used as given, and a negative count
		// makes the LineList constructor throw IllegalArgumentException.
		int knownSize = KnownSize.getKnownSize(items);
		count = (knownSize >= 0 ? Math.min(knownSize, count) : count);
		return addAll(new LineList<>(count), items, count);
	}
	
	/**
	 * Reads exactly knownSize() elements by index, so items must report its real size. Each
	 * element is cast to TOut without a check.
	 */
	public static <TIn, TOut> LineList<TOut> copy(IReadList<TIn> items) {
		int size = items.knownSize();
		LineList<TOut> list = new LineList<>(size);
		try {
			for (int i = 0; i < size; i++) {
				list.add((TOut)items.get(i));
			}
			return list;
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}
	
	/**
	 * Same index loop as the unmapped copy, with map applied to each element in index order.
	 */
	public static <TIn, TOut> LineList<TOut> copy(IReadList<TIn> items, Function<TIn, TOut> map) {
		int size = items.knownSize();
		LineList<TOut> list = new LineList<>(size);
		try {
			for (int i = 0; i < size; i++) {
				list.add(map.apply(items.get(i)));
			}
			return list;
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}
	
	public static <TIn, TOut> LineList<TOut> copy(ILineList<TIn> items, Function<TIn, TOut> map) {
		// The cast selects the IReadList overload; without it the call would resolve to this
		// method itself.
		return copy((IReadList<TIn>)items, map);
	}
	
	public static <TIn, TOut> LineList<TOut> copy(IReadSet<TIn> items) {
		// Math.toIntExact throws ArithmeticException for a size outside int range. The elements
		// are then drained from the set's enumeration into a list of that capacity, and the
		// enumeration is closed.
		int size = items.knownSize();
		Enumeration<TIn> en = items.getEnumeration();
		try {
			return addAll(new LineList<>(size), en);
		}
		finally {
			Close.closeOne(en);
		}
	}
	
	public static <T> LineList<T> copy(Iterator<T> items) {
		return addAll(preparedEmptyList(items), items);
	}
	
	/**
	 * A null array yields an empty list; otherwise the arguments are copied in order through the
	 * ArrayList addAll overload.
	 */
	@SafeVarargs
	public static <T> LineList<T> of(T... items) {
		if (items == null) return new LineList<>();
		return addAll(new LineList<>(items.length), items);
	}
	
	public static <T> LineList<T> copy(T[] items, int start, int end) {
		if (items == null) return new LineList<>();
		// The capacity is end - start, so an end below start makes the constructor throw
		// IllegalArgumentException; other bounds are checked only by the array reads in addAll.
		return addAll(new LineList<>(end - start), items, start, end);
	}
	
	public static <T> LineList<T> copy(Iterable<T> items) {
		LineList<T> list = preparedEmptyList(items);
		Iterator<T> iterator = items.iterator();
		try {
			return addAll(list, iterator);
		}
		finally {
			Close.closeOne(iterator);
		}
	}
	
	public static <TIn, TOut> LineList<TOut> copy(Iterable<TIn> list, Func1<TIn, TOut> map) {
		// Exceptions from map or from the iterator are wrapped, and the iterator is closed in
		// finally whether the loop completes or not.
		LineList<TOut> result = preparedEmptyList(list);
		Iterator<TIn> iterator = list.iterator();
		try {
			while (iterator.hasNext()) {
				result.add(map.apply(iterator.next()));
			}
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
		finally {
			Close.closeOne(iterator);
		}
		return result;
	}
	
	public static <TIn, TOut> LineList<TOut> copy(List<TIn> list, Func1<TIn, TOut> map) {
		// The cast selects the Iterable overload; without it the call would resolve to this method
		// itself.
		return copy((Iterable<TIn>)list, map);
	}
	
	public static <TIn, TOut> LineList<TOut> copy(Enumerable<TIn> list, Func1<TIn, TOut> map) {
		Enumeration<TIn> en = list.getEnumeration();
		try {
			return copy(en, map);
		}
		finally {
			Close.closeOne(en);
		}
	}
	
	public static <TIn, TOut> LineList<TOut> copy(Enumeration<TIn> list, Func1<TIn, TOut> map) {
		// Does not close list; the Enumerable overload closes the enumeration it creates after
		// this returns.
		LineList<TOut> result = preparedEmptyList(list);
		try {
			while (list.hasMoreElements()) {
				result.add(map.apply(list.nextElement()));
			}
			return result;
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}
	
	public static <TIn, TOut> LineList<TOut> copy(TIn[] arr, Func1<TIn, TOut> map) {
		// Pre-sizes from what KnownSize reports for the array, then maps the elements in index
		// order.
		LineList<TOut> result = preparedEmptyList(arr);
		try {
			for (TIn e: arr) {
				result.add(map.apply(e));
			}
			return result;
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}
	
	public static <T> long sum(List<T> list, Func1<T, Integer> addend) {
		// Each value returned by addend is added to a long. A null value fails on unboxing with
		// NullPointerException, which is wrapped like any other failure.
		return sum(list, 0, list.size(), addend);
	}
	
	public static <T> long sum(List<T> list, int start, Func1<T, Integer> addend) {
		// Sums from start to the end of the list. Example: size 10 and start 4 give count 6.
		return sum(list, start, list.size() - start, addend);
	}
	
	public static <T> long sum(List<T> list, int start, int count, Func1<T, Integer> addend) {
		try {
			long c = 0;
			// end is start + count, taken before start moves. An index outside the list makes get
			// throw, and that exception is wrapped too.
			for (int end = start + count; start < end; ) {
				T v = list.get(start++);
				c += addend.apply(v);
			}
			return c;
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}
	
	public static <T> IReadList<T> takeWhile(List<T> list, int start, Predicate<T> condition) {
		int c = countWhile(list, start, condition);
		// Works like the instance takeWhile for any List: the list is wrapped by ReadList.of and
		// then sliced by start and count.
		return ReadList.of(list).subList(start, c);
	}
	
	/**
	 * Counts consecutive elements from start that satisfy condition, stopping at the first failure
	 * or at the end; a start at or past the end gives 0. Example: [1, 3, 4, 5] from 0 with an odd
	 * test gives 2.
	 */
	public static <T> int countWhile(List<T> list, int start, Predicate<T> condition) {
		try {
			int count = 0;
			for (int end = list.size(); start < end; ) {
				if (condition.test(list.get(start))) {
					count++;
					start++;
				}
				else {
					break;
				}
			}
			return count;
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}
	
	public static int hashCode(IReadList list) {
		// Hashes through the list's enumeration and closes it afterwards; the result follows the
		// same formula as the Iterator overload.
		Enumeration en = list.getEnumeration();
		try {
			return hashCode(en);
		}
		finally {
			Close.closeOne(en);
		}
	}
	
	public static int hashCode(Iterable iterable) {
		Iterator iterator = null;
		try {
			iterator = iterable.iterator();
			return hashCode(iterator);
		}
		finally {
			Close.closeOne(iterator);
		}
	}
	
	public static int hashCode(Iterator iterator) {
		// Follows the java.util.List.hashCode formula: start at 1, then result = 31 * result +
		// element hash, with 0 for null. Example: Integers 1 and 2 give 31 * (31 * 1 + 1) + 2 =
		// 994; an empty sequence gives 1.
		int result = 1;
		while(iterator.hasNext()){
			Object element = iterator.next();
			result = 31 * result + (element == null ? 0 : element.hashCode());
		}
		return result;
	}
	
	public static int hashCode(Enumeration iterator) {
		// Same formula over an Enumeration, which is consumed by the loop.
		int result = 1;
		while(iterator.hasMoreElements()){
			Object element = iterator.nextElement();
			result = 31 * result + (element == null ? 0 : element.hashCode());
		}
		return result;
	}
	
	// null-safe
	// ложь, если любое из значений равно null (но не оба)
	public static boolean equals(IReadList l1, IReadList l2) {
		if (l1 == l2) {
			return true;
		}
		if (l1 == null || l2 == null) {
			return false;
		}
		// The sizes are compared first, so lists of different sizes are rejected without reading
		// any element.
		if (l1.knownSizeLong() != l2.knownSizeLong()) {
			return false;
		}
		try {
			// Elements are compared from the last index down to 0 with Objects.equals, so two
			// nulls at the same position count as equal.
			for (long i = l1.knownSizeLong() - 1; i >= 0; i--) {
				Object o1 = l1.get(i);
				Object o2 = l2.get(i);
				if (!Objects.equals(o1, o2)) {
					return false;
				}
			}
			return true;
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}
	
	public static boolean equals(List l1, IReadList l2) {
		// Mirrors the IReadList overload using List.size and the int-indexed get. The identity
		// test can be true only for one object that is both a List and an IReadList, such as a
		// LineList.
		if (l1 == l2) {
			return true;
		}
		if (l1 == null || l2 == null) {
			return false;
		}
		if (l1.size() != l2.knownSize()) {
			return false;
		}
		try {
			for (int i = l1.size() - 1; i >= 0; i--) {
				Object o1 = l1.get(i);
				Object o2 = l2.get(i);
				if (!Objects.equals(o1, o2)) {
					return false;
				}
			}
			return true;
		}
		catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}
	
	public static boolean equals(IReadList l1, List l2) {
		// Swaps the arguments to reuse the List-first overload; equality is symmetric here.
		return equals(l2, l1);
	}
	
	public static boolean equals(Iterable i1, Iterable i2) {
		Iterator it1 = null;
		Iterator it2 = null;
		try {
			it1 = i1.iterator();
			it2 = i2.iterator();
			return equals(it1, it2);
		}
		finally {
			// The nested finally makes the second iterator's close run even when closing the first
			// one throws.
			try {
				Close.closeOne(it1);
			}
			finally {
				Close.closeOne(it2);
			}
		}
	}
	
	public static boolean equals(Iterator i1, Iterator i2) {
		// Walks both iterators in step. It returns false at the first unequal pair or when one
		// iterator runs out before the other, and true only when both end together. The same
		// iterator object passed twice is equal without being read.
		if (i1 == i2) {
			return true;
		}
		while (i1.hasNext()) {
			if (!i2.hasNext()) {
				return false;
			}
			Object v1 = i1.next();
			Object v2 = i2.next();
			if (!Objects.equals(v1, v2)) {
				return false;
			}
		}
		if (i2.hasNext()) {
			return false;
		}
		return true;
	}
	
	public static boolean equals(Enumeration i1, Enumeration i2) {
		// Same step-by-step comparison as the Iterator overload; both enumerations are consumed up
		// to the first difference.
		if (i1 == i2) {
			return true;
		}
		while (i1.hasMoreElements()) {
			if (!i2.hasMoreElements()) {
				return false;
			}
			Object v1 = i1.nextElement();
			Object v2 = i2.nextElement();
			if (!Objects.equals(v1, v2)) {
				return false;
			}
		}
		if (i2.hasMoreElements()) {
			return false;
		}
		return true;
	}
	
}
