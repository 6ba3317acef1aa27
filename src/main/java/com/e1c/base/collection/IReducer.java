/*
 * Turns a whole enumeration into one result; it gets the enumeration's properties as hints.
 */
package com.e1c.base.collection;

import java.util.Enumeration;

@FunctionalInterface
public interface IReducer<TIn, TOut> {
	TOut apply(Enumeration<TIn> en, IEnumerationProps<TIn> props) throws Exception;
}
