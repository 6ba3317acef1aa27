/*
 * Supplies a boolean and may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface BooleanSupplier
{
	boolean get() throws Exception;
}
