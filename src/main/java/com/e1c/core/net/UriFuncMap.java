/*
 * Read-only map of parsed path function calls, with lookups by function name going through
 * IgnoreCaseId. The getArg variants return an argument's text or parse it with an ITryParser. They
 * answer null or the parser's default when the function or the argument index is missing. Forms
 * taking several names try them in order and return the first hit.
 */
package com.e1c.core.net;

import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.id.IOrderedId;
import com.e1c.base.id.IgnoreCaseId;
import com.e1c.base.net.IUriFuncMap;
import com.e1c.base.text.parsers.ITryParser;
import com.e1c.base.text.parsers.ParsedFunc;
import com.e1c.core.collection.ReadList;
import com.e1c.core.collection.ReadMap;

import java.util.HashMap;
import java.util.Map;

public class UriFuncMap extends ReadMap<IOrderedId, ParsedFunc> implements IUriFuncMap {

    public UriFuncMap(Map<IOrderedId, ParsedFunc> map) {
        super(map);
    }

    /**
     * Copies the other map's entries into a new HashMap sized by its known size.
     */
    public UriFuncMap(IUriFuncMap map) {
        super(map.copyTo(new HashMap<>(map.knownSize())));
    }

    public String getArg(String funcName, int iArg) {
        final ParsedFunc func = this.get(IgnoreCaseId.of(funcName));
        if (func == null)
            return null;
        final ILineList<String> ll = func.value.funcArgs;
        if (iArg >= ll.size())
            return null;
        return ll.get(iArg);
    }

    /**
     * A null argument text also falls back to the parser's default.
     */
    public <T> T getArg(String funcName, int iArg, ITryParser<T> parser) {
        final ParsedFunc func = this.get(IgnoreCaseId.of(funcName));
        if (func == null)
            return parser.defaultValue();
        final ILineList<String> ll = func.value.funcArgs;
        if (iArg >= ll.size())
            return parser.defaultValue();
        final String text = ll.get(iArg);
        if (text == null)
            return parser.defaultValue();
        return parser.tryParse(text);
    }

    public String getArg(int iArg, String... funcNames) {
        for (String fn : funcNames) {
            final String v = this.getArg(fn, iArg);
            if (v != null)
                return v;
        }
        return null;
    }

    /**
     * A hit is the first name whose function has the argument, as in the text form; its parsed
     * value is returned even when it equals the parser's default.
     */
    public <T> T getArg(int iArg, ITryParser<T> parser, String... funcNames) {
        for (String fn : funcNames) {
            final String text = this.getArg(fn, iArg);
            if (text != null)
                return parser.tryParse(text);
        }
        return parser.defaultValue();
    }

    public ParsedFunc getFunc(String funcName) {
        return this.get(IgnoreCaseId.of(funcName));
    }

    public IReadList<String> getArgs(String funcName) {
        final ParsedFunc func = this.get(IgnoreCaseId.of(funcName));
        if (func != null)
            return func.value.funcArgs;
        return ReadList.empty();
    }

}
