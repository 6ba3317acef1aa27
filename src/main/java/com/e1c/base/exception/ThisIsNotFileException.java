/*
 * A path names something other than a file.
 */
package com.e1c.base.exception;

public class ThisIsNotFileException extends FsException
{
	private static final long serialVersionUID = 1L;

	public ThisIsNotFileException(String message)
	{
		super(message);
	}

	public ThisIsNotFileException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
