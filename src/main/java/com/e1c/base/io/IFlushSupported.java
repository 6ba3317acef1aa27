/*
 * An object whose buffered data can be flushed, and which tells when it was last flushed, so a
 * flusher can skip objects flushed recently.
 */
package com.e1c.base.io;

import com.e1c.meta.UnixMillis;

public interface IFlushSupported {
	/** Flushes buffered data; returns whether anything was flushed. */
	boolean flush();

	/** Time of the last flush, in milliseconds since the epoch, 0 when never flushed. */
	@UnixMillis
	long lastFlushTime();
}
