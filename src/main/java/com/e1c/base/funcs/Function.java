/*
 * A mapping of one value to another that may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Function<T, R>
{
	R apply(T value) throws Exception;
}
