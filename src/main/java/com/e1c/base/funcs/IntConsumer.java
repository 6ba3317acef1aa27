/*
 * Takes an int and may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface IntConsumer
{
	void accept(int value) throws Exception;
}
