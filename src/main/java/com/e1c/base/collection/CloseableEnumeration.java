/*
 * An enumeration that holds something open until it is closed; close throws nothing checked.
 */
package com.e1c.base.collection;

import java.io.Closeable;
import java.util.Enumeration;

public interface CloseableEnumeration<T> extends Enumeration<T>, Closeable {
	@Override
	void close();
}
