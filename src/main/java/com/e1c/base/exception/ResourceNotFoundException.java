/*
 * A resource that does not exist.
 */
package com.e1c.base.exception;

public class ResourceNotFoundException extends ObjectNotFoundException
{
	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(String message)
	{
		super(message);
	}

	/**
	 * For the path conf/app.xml the message is "Resource not found: 'conf/app.xml'"; it can also
	 * be caught as ObjectNotFoundException.
	 */
	public static ResourceNotFoundException byPath(String path)
	{
		return new ResourceNotFoundException("Resource not found: '" + path + "'");
	}
}
