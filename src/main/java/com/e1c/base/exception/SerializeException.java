/*
 * An object could not be written or read back.
 */
package com.e1c.base.exception;

public class SerializeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public SerializeException(String message)
	{
		super(message);
	}

	public SerializeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
