/*
 * Carries a checked exception through code that may throw only unchecked ones. wrapError leaves
 * runtime exceptions as they are and turns an interruption into a CancellationException, which the
 * waiting methods declare; unwrapError takes the wrappers off again.
 */
package com.e1c.base.exception;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

public class UncheckedError extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public UncheckedError(Throwable cause)
	{
		super(cause);
	}

	public UncheckedError(String message, Throwable cause)
	{
		super(message, cause);
	}

	public static RuntimeException wrapError(Throwable ex)
	{
		if (ex instanceof RuntimeException)
			return (RuntimeException)ex;
		if (ex instanceof Error)
			throw (Error)ex;
		if (ex instanceof InterruptedException)
			return cancelled(ex, ex.getMessage());
		return new UncheckedError(ex);
	}

	/** Wraps the failure with a message of its own. */
	public static RuntimeException wrapError(Throwable ex, String message)
	{
		if (ex instanceof InterruptedException)
			return cancelled(ex, message);
		return new UncheckedError(message, ex);
	}

	private static CancellationException cancelled(Throwable cause, String message)
	{
		CancellationException cancel = new CancellationException(message);
		cancel.initCause(cause);
		return cancel;
	}

	public static Throwable unwrapError(Throwable ex)
	{
		while ((ex instanceof UncheckedError || ex instanceof ExecutionException
			|| ex instanceof CompletionException || ex instanceof InvocationTargetException)
			&& ex.getCause() != null)
			ex = ex.getCause();
		return ex;
	}

	public static Exception castToException(Throwable ex)
	{
		if (ex instanceof Exception)
			return (Exception)ex;
		if (ex instanceof Error)
			throw (Error)ex;
		return new UncheckedError(ex);
	}
}
