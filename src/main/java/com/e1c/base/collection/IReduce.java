/*
 * A one-pass enumeration with terminal reductions: each reduction reads the rest of the items
 * and closes the enumeration.
 */
package com.e1c.base.collection;

import com.e1c.base.MinMax;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Func2;
import com.e1c.base.funcs.Predicate;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * Being a CloseableEnumeration, it can also be read element by element; a terminal reduction then
 * reads only what is left and closes it, so each further result needs a new reduce() from the
 * flow, as Example does for the list, the sum and each of min and max.
 */
public interface IReduce<T> extends CloseableEnumeration<T>, INestedEnumeration<T> {
	IOne<T> toOne();

	<TOut> TOut to(IReducer<T, TOut> reducer);

	MinMax<T> toMinMax();

	MinMax<T> toMinMax(Comparator<T> cmp);

	<TOut> TOut toSum(TOut start, Func2<TOut, T, TOut> next);

	long count();

	long size();

	void forEach(Act1<T> next);

	void forEach(Predicate<T> next);

	/**
	 * Gives an ILineList, so the caller can change the result in place with filter or shrinkTo.
	 */
	ILineList<T> toList();

	Set<T> toSet();

	<Key, Value> Map<Key, Value> toMap(Func1<T, Key> getKey, Func1<T, Value> getValue);

	<Key, Value> ConcurrentMap<Key, Value> toConcurrentMap(Func1<T, Key> getKey, Func1<T, Value> getValue);

	<Key> Map<Key, List<T>> groupBy(Func1<T, Key> getKey);

	<Key, Value> Map<Key, List<Value>> groupBy(Func1<T, Key> getKey, Func1<T, Value> getValue);
}
