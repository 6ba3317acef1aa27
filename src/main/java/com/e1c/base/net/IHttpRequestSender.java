/*
 * Sends an HTTP request and returns the reply as read by the given reader (null when no reader is
 * given).
 */
package com.e1c.base.net;

public interface IHttpRequestSender {
	<T> T sendRequest(IHttpClientRequest req, IHttpResponseReader<T> reader);
}
