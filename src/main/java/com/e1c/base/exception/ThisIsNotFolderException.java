/*
 * A path names something other than a folder.
 */
package com.e1c.base.exception;

public class ThisIsNotFolderException extends FsException
{
	private static final long serialVersionUID = 1L;

	public ThisIsNotFolderException(String message)
	{
		super(message);
	}

	public ThisIsNotFolderException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
