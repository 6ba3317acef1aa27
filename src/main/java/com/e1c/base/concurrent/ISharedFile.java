/*
 * A file shared between threads and processes under a lock file: readers share it, a writer
 * holds it alone.
 */
package com.e1c.base.concurrent;

import com.e1c.base.ISharedRef;
import com.e1c.base.io.AccessMode;

import java.io.Closeable;

public interface ISharedFile<T> extends Closeable {
	/** Waits until the file can be opened in the mode. */
	ISharedRef<T> open(AccessMode mode);

	/** Opens the file if that is possible at once, otherwise gives null. */
	ISharedRef<T> tryOpen(AccessMode mode);

	boolean isClosed();

	@Override
	void close();
}
