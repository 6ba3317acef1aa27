/*
 * An HTTP reply whose status the request did not accept; it keeps the reply.
 */
package com.e1c.base.exception;

import com.e1c.base.net.IHttpClientResponse;

public class UnsatisfiedResponseException extends IoException
{
	private static final long serialVersionUID = 1L;

	private final transient IHttpClientResponse response;

	public UnsatisfiedResponseException(IHttpClientResponse response, String message)
	{
		super(message);
		this.response = response;
	}

	public IHttpClientResponse getResponse()
	{
		return response;
	}
}
