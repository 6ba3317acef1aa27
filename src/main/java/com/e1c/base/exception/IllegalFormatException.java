/*
 * Text or data that does not have the expected format.
 */
package com.e1c.base.exception;

public class IllegalFormatException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public IllegalFormatException(String message)
	{
		super(message);
	}

	public IllegalFormatException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
