/*
 * An object that is closed once, for try-with-resources, and can tell whether it is closed; close
 * throws nothing checked.
 */
package com.e1c.base;

public interface ICloseableObj extends ICheckClosed, AutoCloseable {
	@Override
	void close();
}
