/*
 * Read-only map from query parameter names to values, built by UriBuilder.getQueryParamsMap; the
 * parser-taking get returns the parser's default when the name yields null, otherwise the parser's
 * result.
 */
package com.e1c.core.net;

import com.e1c.base.net.IUriQueryMap;
import com.e1c.base.text.parsers.ITryParser;
import com.e1c.core.collection.ReadMap;

import java.util.HashMap;
import java.util.Map;

public class UriQueryMap extends ReadMap<String, String> implements IUriQueryMap {

    public UriQueryMap(Map<String, String> map) {
        super(map);
    }

    public UriQueryMap(IUriQueryMap map) {
        super(map.copyTo(new HashMap<>(map.knownSize())));
    }

    public <T> T get(String paramName, ITryParser<T> parser) {
        final String text = this.get(paramName);
        if (text != null)
            return parser.tryParse(text);
        return parser.defaultValue();
    }

}
