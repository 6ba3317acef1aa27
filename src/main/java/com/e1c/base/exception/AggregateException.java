/*
 * Several failures reported together; each one is a suppressed exception of this one.
 */
package com.e1c.base.exception;

import java.util.List;

public class AggregateException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public AggregateException(List<? extends Throwable> exceptions)
	{
		super(exceptions.size() + " error(s), first: " + exceptions.get(0));
		for (Throwable ex : exceptions)
			addSuppressed(ex);
	}

	/**
	 * Throws the errors as one AggregateException; does nothing for null or an empty list.
	 */
	public static void tryThrowGroup(List<? extends Throwable> errors)
	{
		if (errors != null && !errors.isEmpty())
			throw new AggregateException(errors);
	}
}
