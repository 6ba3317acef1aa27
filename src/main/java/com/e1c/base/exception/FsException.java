/*
 * A failure of a file system operation.
 */
package com.e1c.base.exception;

public class FsException extends IoException
{
	private static final long serialVersionUID = 1L;

	public FsException(String message)
	{
		super(message);
	}

	public FsException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
