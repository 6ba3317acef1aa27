/*
 * Takes one value and may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Consumer<T>
{
	void accept(T value) throws Exception;
}
