/*
 * A function of two arguments that may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Func2<T1, T2, R>
{
	R apply(T1 arg1, T2 arg2) throws Exception;
}
