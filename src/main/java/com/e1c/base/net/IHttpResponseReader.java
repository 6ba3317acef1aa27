/*
 * Turns a received HTTP response into a value, e.g. its body as text.
 */
package com.e1c.base.net;

@FunctionalInterface
public interface IHttpResponseReader<T> {
	T apply(IHttpClientResponse response) throws Exception;
}
