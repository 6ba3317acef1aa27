/*
 * The input ended before the expected data.
 */
package com.e1c.base.exception;

public class EndOfFileException extends IoException
{
	private static final long serialVersionUID = 1L;

	public EndOfFileException(String message)
	{
		super(message);
	}

	public EndOfFileException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
