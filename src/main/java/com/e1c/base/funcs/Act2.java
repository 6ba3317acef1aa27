/*
 * An action on two arguments that may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Act2<T1, T2>
{
	void accept(T1 arg1, T2 arg2) throws Exception;
}
