/*
 * Carries one callable from the thread that submits it to the thread that runs it, together with
 * its result, exception, completion flag and whether the waiting caller was interrupted. Every
 * field except task is read and written under the task's own monitor.
 */
package com.e1c.core.concurrent.internal;

import java.util.concurrent.Callable;

public class UninterruptedTask {

	protected final Callable<?> task;

	protected boolean isInterruptRequested = false;
	protected Exception exception = null;
	protected Object result = null;
	protected boolean completed = false;
	protected String threadName = null;

	public UninterruptedTask(Callable<?> task) {
		this.task = task;
		// The submitting thread's name, returned by toString and shown in the running thread's
		// name.
		this.threadName = Thread.currentThread().getName();
	}

	public Callable<?> getTask() {
		return task;
	}

	public boolean isInterruptRequested() {
		synchronized (this) {
			return isInterruptRequested;
		}
	}

	public Exception getException() {
		synchronized (this) {
			return exception;
		}
	}

	public Object getResult() {
		synchronized (this) {
			return result;
		}
	}

	/**
	 * Keeps waiting through interrupts until taskCompleted sets completed, recording each
	 * interrupt instead of ending the wait.
	 */
	public void waitForCompleted() {
		synchronized (this) {
			while (!completed) {
				try {
					wait();
				} catch (InterruptedException e) {
					// NOTE: we can not handle Thread.interrupted flag that does not
					// apply this execution context: refresh it and notify caller
					setInterruptRequested(true);
				}
			}
		}
	}

	protected void setInterruptRequested(boolean interruptRequested) {
		synchronized (this) {
			// Once the task has completed, late interrupt requests are ignored.
			if (!completed) {
				isInterruptRequested = interruptRequested;
			}
		}
	}

	protected void setException(Exception exception) {
		synchronized (this) {
			this.exception = exception;
		}
	}

	protected void taskCompleted() {
		synchronized (this) {
			completed = true;
			notifyAll();
		}
	}

	protected void setResult(Object result) {
		synchronized (this) {
			this.result = result;
		}
	}

	@Override
	public String toString() {
		return threadName;
	}
}
