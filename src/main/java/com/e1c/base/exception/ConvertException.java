/*
 * A value could not be converted from one type to another.
 */
package com.e1c.base.exception;

public class ConvertException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ConvertException(String message)
	{
		super(message);
	}

	/**
	 * Passes a null cause to the full constructor.
	 */
	public ConvertException(Object value, Class<?> fromType, Class<?> toType)
	{
		this(value, fromType, toType, null);
	}

	/**
	 * The message quotes the value between the simple names of both types: the value 12 from
	 * String to Integer gives "Cannot convert String '12' to Integer."
	 */
	public ConvertException(Object value, Class<?> fromType, Class<?> toType, Throwable cause)
	{
		super(String.format("Cannot convert %s '%s' to %s.", fromType.getSimpleName(), value,
			toType.getSimpleName()), cause);
	}
}
