/*
 * Runs one terminal pass over a wrapped Enumeration. The pass can count or sum the elements, find
 * min and max, gather them into lists, sets or maps, or hand them to an IReducer. Each terminal
 * method first calls closeable.checkClosed(), then drains en, and closes it in a finally block, so
 * one Reduce serves a single reduction. The props view supplies shortcuts: known size, known min
 * or max, ordering and comparator. These let some methods presize their output or skip reading
 * elements. EMPTY answers every operation with an empty result and holds no enumeration.
 */
package com.e1c.core.collection;

import com.e1c.base.MinMax;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownMin;
import com.e1c.base.collection.IKnownMinMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IOne;
import com.e1c.base.collection.IOrdered;
import com.e1c.base.collection.IReduce;
import com.e1c.base.collection.IReducer;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Func2;
import com.e1c.base.funcs.Predicate;
import com.e1c.core.CloseableObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Reduce<T> implements IReduce<T>
{
	//region Private/Protected
	protected final Enumeration<T> en;
	/**
	 * Property view of en: the enumeration itself when it implements IEnumerationProps, otherwise
	 * an EnumerationProps built around it. All shortcuts below are read from here.
	 */
	protected final IEnumerationProps<T> props;
	/**
	 * Tracks whether en has been used. Terminal methods reject a used instance through checkClosed
	 * and close it when they finish.
	 */
	protected final CloseableObj<Enumeration<T>> closeable;
	//endregion

	public static <T> IReduce<T> empty()
	{
		// Casts the single raw EMPTY instance to the caller's element type. It holds no state, so
		// one instance serves every T.
		return (IReduce<T>) EMPTY;
	}

	public Reduce(Enumeration<T> en)
	{
		// A null source becomes an empty enumeration, so the rest of the class never checks en for
		// null.
		if (en == null)
			en = En.empty();

		this.en = en;
		this.closeable = CloseableObj.of(en);

		this.props = en instanceof IEnumerationProps
			? (IEnumerationProps<T>) en //
			: new EnumerationProps<T>(en)
		;
	}

	public static <T> Reduce<T> of(Enumeration<T> en)
	{
		return new Reduce<T>(en);
	}

	//region One
	public IOne<T> toOne()
	{
		try
		{
			// setClosed is used here rather than close. It marks this Reduce as used while en goes
			// on to the returned IOne, so later terminal calls on this object fail checkClosed.
			return OneEn.of(closeable.tryGet(), props);
		}
		finally
		{
			closeable.setClosed();
		}
	}
	//endregion


	public <TOut> TOut to(IReducer<T, TOut> reducer)
	{
		closeable.checkClosed();

		try
		{
			// The reducer receives the raw enumeration and its props and reads as much as it
			// needs. Exceptions it throws are passed to UncheckedError.wrapError, and en is closed
			// either way.
			return reducer.apply(en, props);
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
		finally
		{
			closeable.close();
		}
	}

	//region MinMax
	public MinMax<T> toMinMax()
	{
		return toMinMax(null);
	}

	public MinMax<T> toMinMax(Comparator<T> cmp)
	{
		closeable.checkClosed();

		// Without an explicit comparator the props comparator is used. If neither exists, the call
		// fails before any element is read.
		if (cmp == null)
			cmp = props.asComparator();

		if (cmp == null)
			throw new IllegalArgumentException("Comparator not found.");


		T min;
		T max;
		boolean skipClose = false;

		try
		{
			// A source that already knows both bounds is answered without reading elements. The
			// finally block still closes it.
			if (props.asKnownMinMax() != null)
			{
				IKnownMinMax<T> minMax = props.asKnownMinMax();
				return MinMax.of(minMax.getMin(), minMax.getMax());
			}


			// An empty source gives MinMax.empty(). Otherwise the first element seeds both min and
			// max, so every comparison below has a real element on each side.
			if (!en.hasMoreElements())
				return MinMax.empty();

			T item = en.nextElement();
			min = item;
			max = item;

			IOrdered ordered = props.asOrdered();
			IKnownMin<T> knownMin = props.asKnownMin();
			IKnownMax<T> knownMax = props.asKnownMax();

			// For an ordered source only one end needs finding: ascending puts the min first and
			// the max last, descending the reverse. E.g. ascending 2, 5, 9 without a known max
			// gives min = 2 and max = last() = 9, with no comparisons.
			if (ordered != null)
			{
				if (ordered.ascending())
				{
					if (knownMax != null)
						max = knownMax.getMax();
					else
					{
						max = OneEn.of(en).lastOrDefault(max);
						// The remaining elements were handed to OneEn.lastOrDefault(), so skipClose keeps
						// the finally block from closing en here.
						skipClose = true;
					}
				}
				else
				{
					if (knownMin != null)
						min = knownMin.getMin();
					else
					{
						min = OneEn.of(en).lastOrDefault(min);
						skipClose = true;
					}
				}
			}
			else if (knownMin != null)
			{
				// With the min known, the scan only tracks the max. E.g. items 4, 1, 7 move max
				// from 4 to 7 and never touch min.
				min = knownMin.getMin();
				while (en.hasMoreElements())
				{
					item = en.nextElement();
					int c = cmp.compare(max, item);
					if (c < 0)
						max = item;
				}
			}
			else if (knownMax != null)
			{
				// Mirror case: the max is known, so only smaller elements replace min.
				max = knownMax.getMax();
				while (en.hasMoreElements())
				{
					item = en.nextElement();
					int c = cmp.compare(min, item);
					if (c > 0)
						min = item;
				}
			}
			else
			{
				// With no shortcuts, each element is compared against both bounds. For 3, 1, 8
				// both start at 3, then 1 becomes min and 8 becomes max. Ties keep the earlier
				// element, since only strict comparisons replace a bound.
				while (en.hasMoreElements())
				{
					item = en.nextElement();
					int c = cmp.compare(min, item);
					if (c > 0)
						min = item;
					c = cmp.compare(max, item);
					if (c < 0)
						max = item;
				}
			}
		}
		finally
		{
			if (!skipClose)
				closeable.close();
		}

		return MinMax.of(min, max);
	}
	//endregion

	public <TOut> TOut toSum(TOut start, Func2<TOut, T, TOut> next)
	{
		// Folds left from start. For start 0, items 1, 2, 3 and an adding next, start becomes 1,
		// 3, then 6. An empty source returns start unchanged.
		closeable.checkClosed();
		try
		{
			while (en.hasMoreElements())
			{
				T item = en.nextElement();
				start = next.apply(start, item);
			}
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
		finally
		{
			closeable.close();
		}
		return start;
	}

	public long count()
	{
		// Reads every element only to count it, then closes the source.
		long c = 0;
		closeable.checkClosed();
		try
		{
			while (en.hasMoreElements())
			{
				en.nextElement();
				c++;
			}
		}
		finally
		{
			closeable.close();
		}
		return c;
	}

	public long size()
	{
		// A known size answers without reading or closing the source. Only otherwise does count()
		// drain and close it.
		IKnownSize knownSize = props.asKnownSize();
		if (knownSize != null)
			return knownSize.knownSize();

		return count();
	}

	@Override
	public void forEach(Act1<T> next)
	{
		closeable.checkClosed();
		try
		{
			while (en.hasMoreElements())
			{
				T item = en.nextElement();
				next.accept(item);
			}
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
		finally
		{
			closeable.close();
		}
	}

	public void forEach(Predicate<T> next)
	{
		// Stops at the first element for which next returns false, leaving the rest unread, but
		// the source is closed all the same.
		closeable.checkClosed();
		try
		{
			while (en.hasMoreElements())
			{
				T item = en.nextElement();
				if (!next.test(item))
					return;
			}
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
		finally
		{
			closeable.close();
		}
	}


	//region To collections
	public ILineList<T> toList()
	{
		closeable.checkClosed();

		ILineList<T> list;
		// A known size presizes the list so it need not grow while filling.
		IKnownSize knownSize = props.asKnownSize();
		if (knownSize != null)
			list = new LineList<T>(knownSize.knownSize());
		else
			list = new LineList<T>();
		try
		{
			while (en.hasMoreElements())
			{
				T item = en.nextElement();
				list.add(item);
			}
		}
		finally
		{
			closeable.close();
		}
		return list;
	}

	public Set<T> toSet()
	{
		closeable.checkClosed();
		Set<T> set;
		// Duplicates collapse by equals and hashCode. The known size only sets the initial
		// capacity.
		IKnownSize knownSize = props.asKnownSize();
		if (knownSize != null)
			set = new HashSet<T>(knownSize.knownSize());
		else
			set = new HashSet<T>();
		try
		{
			while (en.hasMoreElements())
			{
				T item = en.nextElement();
				set.add(item);
			}
		}
		finally
		{
			closeable.close();
		}
		return set;
	}

	public <Key, Value> Map<Key, Value> toMap(Func1<T, Key> getKey, Func1<T, Value> getValue)
	{
		closeable.checkClosed();
		HashMap<Key, Value> map;
		IKnownSize knownSize = props.asKnownSize();
		if (knownSize != null)
			map = new HashMap<Key, Value>(knownSize.knownSize());
		else
			map = new HashMap<Key, Value>();
		try
		{
			while (en.hasMoreElements())
			{
				T item = en.nextElement();
				Key k = getKey.apply(item);
				Value v = getValue.apply(item);
				// When two items give the same key, the later value replaces the earlier one.
				map.put(k, v);
			}
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
		finally
		{
			closeable.close();
		}
		return map;
	}

	public <Key, Value> ConcurrentMap<Key, Value> toConcurrentMap(Func1<T, Key> getKey,
		Func1<T, Value> getValue)
	{
		closeable.checkClosed();
		ConcurrentHashMap<Key, Value> map;
		IKnownSize knownSize = props.asKnownSize();
		if (knownSize != null)
			map = new ConcurrentHashMap<Key, Value>(knownSize.knownSize());
		else
			map = new ConcurrentHashMap<Key, Value>();
		try
		{
			while (en.hasMoreElements())
			{
				T item = en.nextElement();
				Key k = getKey.apply(item);
				Value v = getValue.apply(item);
				// ConcurrentHashMap rejects null keys and values with NullPointerException, which
				// the catch below hands to wrapError. As in toMap, the later of two equal keys
				// wins.
				map.put(k, v);
			}
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
		finally
		{
			closeable.close();
		}
		return map;
	}

	public <Key> Map<Key, List<T>> groupBy(Func1<T, Key> getKey)
	{
		closeable.checkClosed();
		HashMap<Key, List<T>> map;
		IKnownSize knownSize = props.asKnownSize();
		if (knownSize != null)
			map = new HashMap<>(knownSize.knownSize());
		else
			map = new HashMap<Key, List<T>>();

		try
		{
			while (en.hasMoreElements())
			{
				T v = en.nextElement();
				Key k = getKey.apply(v);

				// Each key's list is created on first sight and keeps items in encounter order.
				// E.g. keys a, b, a give a → [1st, 3rd] and b → [2nd].
				List<T> vals = map.get(k);
				if (vals == null)
				{
					vals = new ArrayList<>();
					map.put(k, vals);
				}
				vals.add(v);
			}
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
		finally
		{
			closeable.close();
		}
		return map;
	}

	public <Key, Value> Map<Key, List<Value>> groupBy(Func1<T, Key> getKey, Func1<T, Value> getValue)
	{
		closeable.checkClosed();
		HashMap<Key, List<Value>> map;
		IKnownSize knownSize = props.asKnownSize();
		if (knownSize != null)
			map = new HashMap<Key, List<Value>>(knownSize.knownSize());
		else
			map = new HashMap<Key, List<Value>>();

		try
		{
			while (en.hasMoreElements())
			{
				T item = en.nextElement();
				Key k = getKey.apply(item);
				// Same grouping as above, but the lists hold getValue results instead of the items
				// themselves.
				Value v = getValue.apply(item);

				List<Value> vals = map.get(k);
				if (vals == null)
				{
					vals = new ArrayList<>();
					map.put(k, vals);
				}
				vals.add(v);
			}
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
		finally
		{
			closeable.close();
		}
		return map;
	}
	//endregion


	//region Enumeration Interface
	@Override
	public boolean hasMoreElements()
	{
		// These Enumeration methods pass straight through to en without checkClosed. Reading this
		// way advances the same source that the terminal methods would drain.
		return this.en.hasMoreElements();
	}

	@Override
	public T nextElement()
	{
		return this.en.nextElement();
	}

	@Override
	public void close()
	{
		this.closeable.close();
	}

	@Override
	public Enumeration<T> getNestedEnumeration()
	{
		return this.en;
	}
	//endregion

	//region EMPTY
	@SuppressWarnings("rawtypes")
	final static IReduce EMPTY = new IReduce()
	{
		//region Closeable
		@Override
		public Enumeration getNestedEnumeration()
		{
			// The empty instance serves as its own nested enumeration, and close has nothing to
			// release.
			return this;
		}

		@Override
		public void close()
		{
		}
		//endregion

		@Override
		public IOne toOne()
		{
			return new OneList<Object>(Collections.emptyList());
		}

		@Override
		public Object to(IReducer reducer)
		{
			try
			{
				// A reducer still runs, against a fresh empty enumeration and its props, so it can
				// build its own empty result. With no reducer, an empty Object array is returned.
				if (reducer != null)
					return reducer.apply(En.empty(), new EnumerationProps<>(En.empty()));
			}
			catch (Exception e)
			{
				throw UncheckedError.wrapError(e);
			}

			return new Object[0];
		}

		@Override
		public MinMax toMinMax(Comparator _cmp)
		{
			return MinMax.Empty;
		}

		@Override
		public MinMax toMinMax()
		{
			return MinMax.Empty;
		}

		@Override
		public long size()
		{
			return 0;
		}

		@Override
		public long count()
		{
			return 0;
		}

		@Override
		public void forEach(Act1 next)
		{
		}

		@Override
		public void forEach(Predicate next)
		{
		}

		@Override
		public ILineList toList()
		{
			// Lists and sets come back as new mutable instances on each call. toMap and groupBy
			// return the immutable Collections.emptyMap().
			return new LineList<>();
		}

		@Override
		public Set toSet()
		{
			return new HashSet<>();
		}

		@Override
		public boolean hasMoreElements()
		{
			return false;
		}

		@Override
		public Object nextElement()
		{
			throw new NoSuchElementException();
		}

		@Override
		public Map groupBy(Func1 getKey, Func1 getValue)
		{
			return Collections.emptyMap();
		}

		@Override
		public Map groupBy(Func1 getKey)
		{
			return Collections.emptyMap();
		}

		@Override
		public ConcurrentMap toConcurrentMap(Func1 getKey, Func1 getValue)
		{
			// Unlike toMap, this returns a new mutable ConcurrentHashMap on each call.
			return new ConcurrentHashMap<>(Collections.emptyMap());
		}

		@Override
		public Map toMap(Func1 getKey, Func1 getValue)
		{
			return Collections.emptyMap();
		}

		@Override
		public Object toSum(Object start, Func2 next)
		{
			// With nothing to fold, the start value is the result.
			return start;
		}
	};
	//endregion
}
