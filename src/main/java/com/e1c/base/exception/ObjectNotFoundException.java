/*
 * A looked-up object does not exist.
 */
package com.e1c.base.exception;

/**
 * Unchecked, so lookups throw it without declaring it; ResourceNotFoundException extends it for
 * missing resources.
 */
public class ObjectNotFoundException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(String message)
	{
		super(message);
	}

	public ObjectNotFoundException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
