/*
 * Runs a block so that interrupts aimed at the calling thread cannot cut it short: unless the
 * caller already is an UninterruptedThread, the block goes to one through
 * UninterruptedThread.addTask. The caller then waits on the returned task and either rethrows its
 * failure unchecked or returns its result.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IUninterruptedBlock;
import com.e1c.base.exception.UncheckedError;
import com.e1c.core.concurrent.internal.UninterruptedTask;
import com.e1c.core.concurrent.internal.UninterruptedThread;

import java.util.concurrent.Callable;

public class UninterruptedBlock implements IUninterruptedBlock {

	public static final UninterruptedBlock Instance = new UninterruptedBlock();

	protected UninterruptedBlock() {
	}

	@Override
	public void execute(Runnable block) {
		Callable<Void> callable = () -> {
			block.run();
			return null;
		};
		execute(callable);
	}

	@Override
	public <R> R execute(Callable<R> block) {
		// A pool thread runs the block in place instead of handing it to yet another thread.
		if (Thread.currentThread() instanceof UninterruptedThread) {
			try {
				return block.call();
			} catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		} else {
			var task = UninterruptedThread.addTask(block);
			task.waitForCompleted();
			Exception error = task.getException();
			if (null != error) {
				// An interrupt that arrived while the caller waited is attached to the error as a
				// suppressed InterruptedException.
				if (task.isInterruptRequested()) {
					error.addSuppressed(new InterruptedException());
				}
				throw UncheckedError.wrapError(error);
			}
			// On success, the interrupt swallowed during the wait is set again on the caller's
			// flag.
			if (task.isInterruptRequested()) {
				Thread.currentThread().interrupt();
			}
			@SuppressWarnings("unchecked")
			var result = (R)task.getResult();
			return result;
		}
	}
}
