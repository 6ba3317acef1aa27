/*
 * Takes objects to flush later, in the background.
 */
package com.e1c.base.io;

public interface IAsyncFlusher {
	/** Queues the object for a later flush; returns false if it was already queued. */
	boolean claimFlush(IFlushSupported obj);
}
