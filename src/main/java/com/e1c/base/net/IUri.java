/*
 * A URI kept as parts: path items and ordered query entries, built into a java.net.URI on demand.
 */
package com.e1c.base.net;

import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.ParseException;

import java.net.URI;
import java.util.Map;

public interface IUri {
	/** Throws ParseException when the parts do not form a valid URI. */
	URI buildUri() throws ParseException;

	IReadList<String> getPathItems();

	IReadList<Map.Entry<String, String>> getQueryParams();
}
