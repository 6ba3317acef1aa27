/*
 * An action without arguments that may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Act
{
	void apply() throws Exception;
}
