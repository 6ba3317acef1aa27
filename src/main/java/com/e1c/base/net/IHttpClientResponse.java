/*
 * A received HTTP response as a reader sees it: the body stream, its charset, and whether there is
 * no body at all.
 */
package com.e1c.base.net;

import java.io.InputStream;
import java.nio.charset.Charset;

public interface IHttpClientResponse {
	Charset getCharset();

	InputStream getInputStream();

	boolean noContent();
}
