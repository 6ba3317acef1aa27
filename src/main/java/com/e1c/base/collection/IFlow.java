/*
 * A lazy, repeatable pipeline of items: each step makes a new flow, and reduce starts one pass
 * over the items.
 */
package com.e1c.base.collection;

import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Predicate;

import java.util.Collection;
import java.util.Enumeration;

public interface IFlow<T> {
	IFlow<T> init(Act1<Enumeration<T>> init);

	<TOut> IFlow<TOut> map(Func1<T, TOut> convert);

	<TOut> IFlow<TOut> flatMap(Func1<T, IFlow<TOut>> convert);

	<TOut> IFlow<TOut> convert(Func1<Enumeration<T>, TOut> collect);

	IFlow<ILineList<T>> splitToBatches(int batchSize);

	IFlow<T> filter(Predicate<T> filter);

	IFlow<T> skipTake(long nSkip, long nTake);

	IFlow<T> skip(long nSkip);

	IFlow<T> take(long nTake);

	IFlow<T> takeWhile(Predicate<T> pred);

	IFlow<T> append(Collection<IFlow<T>> nextFlows);

	IFlow<T> append(IFlow<T> flow);

	IReduce<T> reduce();
}
