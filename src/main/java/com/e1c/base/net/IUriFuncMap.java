/*
 * Read-only map of the function calls found in the path items of a URI, such as sum(1,2), keyed by
 * function name and item position.
 */
package com.e1c.base.net;

import com.e1c.base.collection.IReadMap;
import com.e1c.base.id.IOrderedId;
import com.e1c.base.text.parsers.ParsedFunc;

import java.util.Map;

public interface IUriFuncMap extends IReadMap<IOrderedId, ParsedFunc> {
	/** Puts every entry into the given map and returns it. */
	Map<IOrderedId, ParsedFunc> copyTo(Map<IOrderedId, ParsedFunc> to);
}
