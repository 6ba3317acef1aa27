/*
 * A condition on one value that may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Predicate<T>
{
	boolean test(T value) throws Exception;
}
