/*
 * An object was used after it had been closed.
 */
package com.e1c.base.exception;

public class ObjectClosedException extends IllegalStateException
{
	private static final long serialVersionUID = 1L;

	public ObjectClosedException()
	{
		super("The object is closed.");
	}

	public ObjectClosedException(Class<?> type)
	{
		super("The object of " + type.getName() + " is closed.");
	}

	public ObjectClosedException(String message)
	{
		super(message);
	}
}
