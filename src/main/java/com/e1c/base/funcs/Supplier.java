/*
 * Supplies a value and may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Supplier<T>
{
	T get() throws Exception;
}
