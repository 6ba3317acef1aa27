/*
 * An unchecked input/output failure; wraps a java.io.IOException.
 */
package com.e1c.base.exception;

public class IoException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public IoException(String message)
	{
		super(message);
	}

	public IoException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * RuntimeException(Throwable) takes the cause's toString as the message, so a wrapped
	 * IOException keeps its text.
	 */
	public IoException(Throwable cause)
	{
		super(cause);
	}
}
