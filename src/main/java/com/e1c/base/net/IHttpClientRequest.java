/*
 * The settings of one outgoing HTTP request as a sender reads them.
 */
package com.e1c.base.net;

import com.e1c.base.IKeyValue;

import java.net.URI;
import java.util.List;

public interface IHttpClientRequest {
	/** Read timeout in milliseconds; zero or less lets the sender use its own. */
	int getReadTimeout();

	String getMethod();

	URI getUri();

	String getAcceptCharset();

	MimeType getType();

	String getContentCharset();

	List<IKeyValue<String, String>> getCookies();

	/** The body, or null for none. */
	Object getSendingData();
}
