/*
 * An action on one argument that may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Act1<T>
{
	void accept(T arg) throws Exception;
}
