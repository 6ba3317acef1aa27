/*
 * Read-only map from the query parameter names of a URI to their values.
 */
package com.e1c.base.net;

import com.e1c.base.collection.IReadMap;

import java.util.Map;

public interface IUriQueryMap extends IReadMap<String, String> {
	/** Puts every entry into the given map and returns it. */
	Map<String, String> copyTo(Map<String, String> to);
}
