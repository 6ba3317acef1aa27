/*
 * Runs a block that an interrupt of the calling thread does not break off.
 */
package com.e1c.base.concurrent;

import java.util.concurrent.Callable;

public interface IUninterruptedBlock {
	void execute(Runnable block);

	<R> R execute(Callable<R> block);
}
