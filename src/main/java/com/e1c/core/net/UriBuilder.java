/*
 * Builds and edits a URI from separate parts: scheme, optional user info, host, port, a list of
 * path items, an ordered list of query key/value entries, and a fragment. Mutators change the
 * parts and reset the derived caches that depend on them. Path changes reset the joined path and
 * the function map, and query changes reset the query string and the query map. The getters
 * rebuild a cache on demand, and getPresentation joins everything into the text that buildUri and
 * buildUrl parse. Static helpers parse and join query strings, test for percent escapes and pick
 * out path items shaped like function calls such as sum(1,2).
 */
package com.e1c.core.net;

import com.e1c.base.KeyValue;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.ParseException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Function;
import com.e1c.base.id.IOrderedId;
import com.e1c.base.id.IgnoreCaseId;
import com.e1c.base.net.IUri;
import com.e1c.base.net.IUriFuncMap;
import com.e1c.base.net.IUriQueryMap;
import com.e1c.base.text.parsers.ParsedFunc;
import com.e1c.core.Close;
import com.e1c.core.Lazy;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.io.Fn;
import com.e1c.core.text.CountWhile;
import com.e1c.core.text.Regexes;
import com.e1c.core.text.Str;
import com.e1c.core.text.parsers.ScriptParsers;
import com.e1c.meta.Nullable;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class UriBuilder implements IUri, Cloneable {

    protected String scheme = "http";
    protected String userInfo = null;
    protected String host = "localhost";
    protected int port = 80;
    /**
     * Charset name handed to URLEncoder and URLDecoder by the encode and decode shortcuts; when
     * null, encodeQueryParams does nothing.
     */
    protected String encoding = "UTF-8";

    /**
     * Path segments in order, without separators; fullPath and functionMap are derived from this
     * list.
     */
    protected final LineList<String> pathItems;
    /**
     * Cache of function-call items found in pathItems, built by getFunctionMap and set back to
     * null by every path mutator; volatile so a cache written by one thread is visible to others.
     */
    protected volatile IUriFuncMap functionMap = null;
    protected volatile String fullPath = null; // Full path

    protected String fragment = null; // Item after #

    /**
     * Query entries in insertion order; duplicate keys and null values are kept, and a null value
     * is later written as a bare key.
     */
    protected final LineList<Map.Entry<String, String>> queryParams;
    /**
     * Derived query caches, cleared by every query mutator and rebuilt by getQueryParamsMap and
     * getQuery.
     */
    protected volatile IUriQueryMap queryParamsMap = null;
    protected volatile String query = null; // Query parameters

    public UriBuilder() {
        this.pathItems = new LineList<>();
        this.queryParams = new LineList<>();
    }

    /**
     * Copy constructor used by clone: new list and map objects are built from those of c, so the
     * copy can be edited apart from c, while the immutable cached strings are shared.
     */
    public UriBuilder(UriBuilder c) {
        this.scheme = c.scheme;
        this.userInfo = c.userInfo;
        this.host = c.host;
        this.port = c.port;
        this.encoding = c.encoding;
        this.pathItems = new LineList<>(c.pathItems);
        this.functionMap = c.functionMap == null ? null : new UriFuncMap(c.functionMap);
        this.fullPath = c.fullPath;
        this.fragment = c.fragment;
        this.queryParams = new LineList<>(c.queryParams);
        this.queryParamsMap = c.queryParamsMap == null ? null : new UriQueryMap(c.queryParamsMap);
        this.query = c.query;
    }

    /**
     * Takes scheme, host, port and path from the URI, then appends the query returned by
     * getRawQuery, parsed into entries whose keys and values are then decoded as getQuery would
     * decode them, '+' kept; user info and fragment are not taken over.
     */
    public UriBuilder(URI baseUri) {
        this();
        setBase(baseUri);
        final String params = baseUri.getRawQuery();
        if (params != null)
            this.addParams(params).encodeQueryParams(true, true, s -> URLDecoder.decode(s.replace("+", "%2B"), encoding));
    }

    /**
     * Same as the URI form, reading the query from URL.getQuery.
     */
    public UriBuilder(URL baseUrl) {
        this();
        setBase(baseUrl);
        final String params = baseUrl.getQuery();
        if (null != params)
            this.addParams(params);
    }

    public UriBuilder setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public String getScheme() {
        return scheme;
    }

    public UriBuilder setHost(String host) {
        if (host == null || host.isEmpty())
            throw new IllegalArgumentException("Host name cannot be null or empty.");
        this.host = host;
        return this;
    }

    public String getHost() {
        return host;
    }

    /**
     * Zero is accepted and, like the -1 that setBase can store, leaves the port out of
     * getPresentation.
     */
    public UriBuilder setPort(int port) {
        if (port < 0)
            throw new IllegalArgumentException("Invalid port number: " + port);
        this.port = port;
        return this;
    }

    public int getPort() {
        return port;
    }

    public UriBuilder setBase(URI baseUri) {
        scheme = baseUri.getScheme();
        host = baseUri.getHost();
        port = baseUri.getPort();
        setPath(baseUri.getPath());
        return this;
    }

    /**
     * The checked URISyntaxException is rethrown unchecked through UncheckedError.wrapError.
     */
    public UriBuilder setBase(String baseUri) {
        try {
            return setBase(new URI(baseUri));
        } catch (URISyntaxException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    public UriBuilder setBase(URL baseUri) {
        scheme = baseUri.getProtocol();
        host = baseUri.getHost();
        port = baseUri.getPort();
        setPath(baseUri.getPath());
        return this;
    }

    /**
     * Replaces the whole path, split into items at each separator accepted by Fn.isFileSeparator.
     * Both path caches are reset first so a later getPath or getFunctionMap rebuilds them.
     */
    public UriBuilder setPath(@Nullable String path) {
        fullPath = null;
        functionMap = null;
        pathItems.clear();
        if (path != null)
            pathItems.addAll(Str.split(path, Fn::isFileSeparator));
        return this;
    }

    /**
     * Appends rather than replaces; the part is split on separators as in setPath.
     */
    public UriBuilder addPath(@Nullable String pathPart) {
        fullPath = null;
        functionMap = null;
        if (pathPart != null)
            pathItems.addAll(Str.split(pathPart, Fn::isFileSeparator));
        return this;
    }

    /**
     * Adds the text as one item without splitting, so a slash inside it stays within that item.
     */
    public UriBuilder addPathItem(@Nullable String pathItem) {
        fullPath = null;
        functionMap = null;
        if (pathItem != null)
            pathItems.add(pathItem);
        return this;
    }

    public int getPathItemsCount() {
        return pathItems.size();
    }

    /**
     * An index at or past the end gives an empty string instead of failing.
     */
    public String getPathItem(int index) {
        if (index < pathItems.size())
            return pathItems.get(index);
        return "";
    }

    public UriBuilder setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public UriBuilder decodePathItems() {
        return encodePathItems(s -> true, s -> URLDecoder.decode(s, encoding));
    }

    public UriBuilder encodePathItems() {
        return encodePathItems(s -> true, s -> URLEncoder.encode(s, encoding));
    }

    /**
     * Encodes only items ending in ')': for f(a b) only the text between the first '(' and the
     * last ')' is encoded, keeping the name and parentheses; an item with no '(' is encoded whole.
     */
    public UriBuilder encodeFunctions() {
        return encodePathItems(s -> {
            return !pathItemIsNotFunction(s);
        }, s -> {
            String newItem = s;
            final int first = s.indexOf('(');
            if (first == -1)
                newItem = URLEncoder.encode(s, encoding);
            else {
                final int last = s.lastIndexOf(')');
                if (last == -1) {
                    newItem = URLEncoder.encode(s, encoding);
                } else {
                    final String args = s.substring(first + 1, last);
                    final String newArgs = URLEncoder.encode(args, encoding);
                    // Reference comparison: the item is rebuilt only when the encoder returned a
                    // different String object than it was given.
                    if (newArgs != args) {
                        final String funcName = s.substring(0, first);
                        newItem = Str.concat(funcName, "(", newArgs, ")");
                    }
                }
            }
            return newItem;
        });
    }

    /**
     * Applies encoder to each item accepted by filter and writes back results that are different
     * objects; caches are reset only if something was replaced. An encoder exception, such as an
     * unknown charset, is rethrown unchecked after earlier items may already have been replaced.
     */
    public UriBuilder encodePathItems(Predicate<String> filter, Function<String, String> encoder) {
        if (pathItems.size() == 0)
            return this;
        boolean changed = false;
        for (int i = 0; i < pathItems.size(); i++) {
            final String item = pathItems.get(i);
            if (filter.test(item)) {
                try {
                    final String newItem = encoder.apply(item);
                    if (newItem != item) {
                        changed = true;
                        pathItems.set(i, newItem);
                    }
                } catch (Exception e) {
                    throw UncheckedError.wrapError(e);
                }
            }
        }
        if (changed) {
            fullPath = null;
            functionMap = null;
        }
        return this;
    }

    /**
     * Encodes both keys and values; the Values variants below leave keys alone.
     */
    public UriBuilder encodeQueryParams() {
        return encodeQueryParams(true, true, s -> URLEncoder.encode(s, encoding));
    }

    public UriBuilder decodeQueryParams() {
        return encodeQueryParams(true, true, s -> URLDecoder.decode(s, encoding));
    }

    public UriBuilder encodeQueryValues() {
        return encodeQueryParams(false, true, s -> URLEncoder.encode(s, encoding));
    }

    public UriBuilder decodeQueryValues() {
        return encodeQueryParams(false, true, s -> URLDecoder.decode(s, encoding));
    }

    /**
     * Rebuilds each entry whose key or value came back as a different object, and passes null
     * values through untouched. When encoding is null the call returns at once, whatever encoder
     * is passed.
     */
    public UriBuilder encodeQueryParams(boolean encodeKeys, boolean encodeValues, Function<String, String> encoder) {
        if (queryParams.size() == 0)
            return this;
        if (encoding == null)
            return this;
        boolean changed = false;
        for (int i = 0; i < queryParams.size(); i++) {
            final Map.Entry<String, String> kv = queryParams.get(i);
            final String value = kv.getValue();
            final String key = kv.getKey();
            try {
                String newValue = encodeValues && value != null ? encoder.apply(value) : value;
                String newKey = encodeKeys ? encoder.apply(key) : key;
                if (newValue != value || newKey != key) {
                    changed = true;
                    queryParams.set(i, KeyValue.of(newKey, newValue));
                }
            } catch (Exception e) {
                throw UncheckedError.wrapError(e);
            }
        }
        if (changed) {
            query = null;
            queryParamsMap = null;
        }
        return this;
    }

    /**
     * True as soon as any non-null value contains a percent escape; buildUri uses it to decide
     * whether encoding values is worth a retry.
     */
    public boolean isQueryValuesEncoded() {
        for (Map.Entry<String, String> p : queryParams) {
            if (p.getValue() != null && isStringEncoded(p.getValue()))
                return true;
        }
        return false;
    }

    public boolean isPathItemsEncoded() {
        for (String p : pathItems) {
            if (isStringEncoded(p))
                return true;
        }
        return false;
    }

    /**
     * A null entry is ignored, but the query caches are still cleared.
     */
    public UriBuilder addParam(@Nullable Map.Entry<String, String> param) {
        query = null;
        queryParamsMap = null;
        if (param != null)
            queryParams.add(param);
        return this;
    }

    /**
     * A null key drops the pair; a null value is kept and later written as a bare key.
     */
    public UriBuilder addParam(String key, String value) {
        query = null;
        queryParamsMap = null;
        if (key != null)
            queryParams.add(KeyValue.of(key, value));
        return this;
    }

    public UriBuilder addParams(Enumeration<Map.Entry<String, String>> params) {
        query = null;
        queryParamsMap = null;
        while (params.hasMoreElements())
            queryParams.add(params.nextElement());
        return this;
    }

    /**
     * The parsed entries are KeyValue objects, so the raw cast lets them pass as Map.Entry; the
     * string is scanned only as addParams enumerates it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public UriBuilder addParams(String queryParams) {
        return addParams((Enumeration) parseQueryParams(queryParams).getEnumeration());
    }

    /**
     * Writes the item as name(arg): addFunction("sum", "1,2") adds the item sum(1,2). Arguments
     * are not encoded.
     */
    public UriBuilder addFunction(String func, String arg) {
        return addPathItem(String.format("%s(%s)", func, arg));
    }

    /**
     * Arguments are joined with commas: ("f", "a", "b") gives f(a,b).
     */
    public UriBuilder addFunction(String func, String... args) {
        return addFunction(func, Str.join(",", args).toString());
    }

    public UriBuilder addFunction(String func, Iterable<String> args) {
        return addFunction(func, En.fromIter(args), true);
    }

    public UriBuilder addFunction(String func, List<String> args) {
        return addFunction(func, En.fromList(args), true);
    }

    public UriBuilder addFunction(String func, ILineList<String> args) {
        return addFunction(func, args.getEnumeration(), true);
    }

    public UriBuilder addFunction(String func, Enumerable<String> args) {
        return addFunction(func, args.getEnumeration(), true);
    }

    public UriBuilder addFunction(String func, Enumeration<String> args) {
        return addFunction(func, args, false);
    }

    /**
     * close is true when args was obtained inside these overloads and must be closed here.
     * Enumerations handed in by the caller arrive with false and stay the caller's to close. The
     * finally block closes even when joining fails.
     */
    protected UriBuilder addFunction(String func, Enumeration<String> args, boolean close) {
        try {
            this.addFunction(func, Str.join(",", args).toString());
        } finally {
            if (close)
                Close.closeOne(args);
        }
        return this;
    }

    /**
     * If the presentation does not parse and no query value already holds a percent escape, a
     * clone with encoded query values is tried, so this builder itself is not changed. Otherwise
     * the parse error is rethrown as ParseException.
     */
    @Override
    public URI buildUri() throws ParseException {
        try {
            return new URI(getPresentation());
        } catch (URISyntaxException e) {
            if (!this.isQueryValuesEncoded()) {
                final UriBuilder builder = this.clone();
                builder.encodeQueryValues();
                // Retry only when encoding actually changed the query
                if (!builder.getQuery().equals(this.getQuery()))
                    return builder.buildUri();
            }
            throw new ParseException(e.getMessage(), e);
        }
    }

    /**
     * Unlike buildUri, no encoding retry is made.
     */
    public URL buildUrl() throws ParseException {
        try {
            return new URL(getPresentation());
        } catch (MalformedURLException e) {
            throw new ParseException(e.getMessage(), e);
        }
    }

    /**
     * Reads the volatile cache once into a local, so the string checked and the string returned
     * are the same even if another thread clears the field meanwhile.
     */
    public String getQuery() {
        String _query = query;
        if (_query == null) {
            _query = buildQueryParams(queryParams.getEnumeration());
            query = _query;
        }
        return _query;
    }

    /**
     * Later duplicates overwrite earlier ones, so a=1&a=2 maps a to 2; the full ordered list is
     * still available from getQueryParams.
     */
    public IUriQueryMap getQueryParamsMap() {
        IUriQueryMap _map = queryParamsMap;
        if (_map == null) {
            final Map<String, String> hmap = new HashMap<>(queryParams.knownSize());
            fillQueryMap(hmap, this.queryParams);
            _map = new UriQueryMap(hmap);
            queryParamsMap = _map;
        }
        return _map;
    }

    /**
     * Returns the internal list itself, typed read-only, not a snapshot.
     */
    @Override
    public IReadList<String> getPathItems() {
        return pathItems;
    }

    @Override
    public IReadList<Map.Entry<String, String>> getQueryParams() {
        return queryParams;
    }

    /**
     * Joined by Fn.buildAbsPath with '/' between items and cached until the next path change.
     */
    public String getPath() {
        String _fullPath = fullPath;
        if (_fullPath == null) {
            _fullPath = Fn.buildAbsPath(pathItems, '/', Fn::isFileSeparator);
            fullPath = _fullPath;
        }
        return _fullPath;
    }

    /**
     * Each path item ending in ')' is parsed as a call and keyed by its name together with its
     * position.
     */
    public IUriFuncMap getFunctionMap() {
        IUriFuncMap _map = functionMap;
        if (_map == null) {
            final Map<IOrderedId, ParsedFunc> hm = new HashMap<>();
            fillFunctionMap(hm, pathItems);
            _map = new UriFuncMap(hm);
            functionMap = _map;
        }
        return _map;
    }

    @Override
    public String toString() {
        return getPresentation();
    }

    public String getPresentation() {
        final StringBuilder sb = new StringBuilder();
        if (!Str.isEmpty(scheme)) {
            sb.append(scheme);
            sb.append("://");
        }
        if (!Str.isEmpty(userInfo)) {
            sb.append(userInfo);
            sb.append("@");
        }
        if (!Str.isEmpty(host)) {
            sb.append(host);
            if (port > 0) {
                sb.append(":");
                sb.append(port);
            }
        }
        if (!Str.isEmpty(getPath()))
            sb.append(getPath());
        if (!Str.isEmpty(getQuery())) {
            sb.append("?");
            sb.append(getQuery());
        }
        if (!Str.isEmpty(fragment)) {
            sb.append("#");
            sb.append(fragment);
        }
        return sb.toString();
    }

    @Override
    public UriBuilder clone() {
        return new UriBuilder(this);
    }

    /**
     * A percent sign followed by one or more hex digits; compiled on first use.
     */
    static Lazy<Pattern> encodedCharRegex = new Lazy<>(() -> Regexes.getPattern("\\%[0-9a-fA-F]+"));

    /**
     * Looks for '%' first so strings without one skip the regex, then searches from that index:
     * a%20b counts as encoded, while 50% and %zz do not.
     */
    public static boolean isStringEncoded(String str) {
        int i = str.indexOf('%');
        if (i < 0)
            return false;
        return encodedCharRegex.get().matcher(str).find(i);
    }

    public static LineList<ParsedFunc> buildFunctionList(int iPathStart, IUri uri) {
        return buildFunctionList(iPathStart, uri.getPathItems());
    }

    /**
     * Collects parsed calls from path items starting at index iPathStart, skipping non-call items
     * and empty parse results. Example: items api, sum(1,2), x with start 0 give one call, sum.
     */
    public static LineList<ParsedFunc> buildFunctionList(int iPathStart, IReadList<String> pathItems) {

        final LineList<ParsedFunc> funcs = new LineList<>(pathItems.knownSize() - iPathStart);

        while (iPathStart < pathItems.knownSize()) {
            final String pathItem = pathItems.get(iPathStart++);
            if (pathItemIsNotFunction(pathItem))
                continue;
            final ParsedFunc func = ScriptParsers.parseFuncCall(pathItem, 0);
            if (func.isEmpty())
                continue;
            funcs.add(func);
        }

        return funcs;
    }

    /**
     * Only the last character is checked: f(x) and even x) count as candidates, and the parser
     * decides the rest.
     */
    public static boolean pathItemIsNotFunction(final String pathItem) {
        if (pathItem.isEmpty() || pathItem.charAt(pathItem.length() - 1) != ')')
            return true;
        return false;
    }

    /**
     * Keys pair the function name with the item's index i through IgnoreCaseId; a later put with
     * an equal key replaces the earlier call.
     */
    public static Map<IOrderedId, ParsedFunc> fillFunctionMap(Map<IOrderedId, ParsedFunc> map, IReadList<String> pathItems) {
        final int size = pathItems.knownSize();
        for (int i = 0; i < size; i++) {
            final String item = pathItems.get(i);
            if (pathItemIsNotFunction(item)) continue;
            final ParsedFunc func = ScriptParsers.parseFuncCall(item, 0);
            if (func.isEmpty()) continue;
            map.put(IgnoreCaseId.of(func.value.funcName, i), func);
        }
        return map;
    }

    public static Map<String, String> fillQueryMap(Map<String, String> map, IUri uri) {
        return fillQueryMap(map, uri.getQueryParams());
    }

    /**
     * Copies entries in list order, so for repeated keys the last value wins.
     */
    public static Map<String, String> fillQueryMap(Map<String, String> map, IReadList<Map.Entry<String, String>> queryParams) {
        final int size = queryParams.knownSize();
        for (int i = 0; i < size; i++) {
            final Map.Entry<String, String> kv = queryParams.get(i);
            map.put(kv.getKey(), kv.getValue());
        }
        return map;
    }

    /**
     * Encodes the key and value of each entry, passing an entry through unchanged when both
     * results are the very same objects as the inputs; a null value stays null.
     */
    public static Enumeration<Map.Entry<String, String>> encodeParams(String encoding, Enumeration<Map.Entry<String, String>> params) {
        return En.map(params, kve -> {
            final String k = kve.getKey();
            final String v = kve.getValue();
            final String nk = URLEncoder.encode(k, encoding);
            final String nv = v != null ? URLEncoder.encode(v, encoding) : v;
            if (nk == k && nv == v)
                return kve;
            return KeyValue.of(nk, nv);
        });
    }

    /**
     * Same as encodeParams, but keys are left as they are.
     */
    public static Enumeration<Map.Entry<String, String>> encodeValues(String encoding, Enumeration<Map.Entry<String, String>> params) {
        return En.map(params, kve -> {
            final String v = kve.getValue();
            final String nv = v != null ? URLEncoder.encode(v, encoding) : v;
            if (nv == v)
                return kve;
            return KeyValue.of(kve.getKey(), nv);
        });
    }

    /**
     * Joins entries as key=value separated by '&', writing only the key when the value is null; no
     * entries give an empty string. Example: a→1, b→null gives a=1&b. Nothing is encoded here.
     */
    public static String buildQueryParams(Enumeration<Map.Entry<String, String>> params) {
        final StringBuilder result = new StringBuilder();
        while (params.hasMoreElements()) {
            final Map.Entry<String, String> entry = params.nextElement();
            result.append(entry.getKey());
            final String v = entry.getValue();
            if (v != null) {
                result.append("=");
                result.append(v);
            }
            result.append("&");
        }
        // Removes the '&' added after the last entry.
        if (result.length() > 0)
            result.setLength(result.length() - 1);
        return result.toString();
    }

    /**
     * A null string yields no entries. Otherwise each getEnumeration call starts a fresh cursor
     * over the string, so the result can be enumerated more than once.
     */
    public static Enumerable<KeyValue<String, String>> parseQueryParams(String params) {
        if (params == null)
            return new Enumerable<KeyValue<String, String>>() {
                @Override
                public Enumeration<KeyValue<String, String>> getEnumeration() {
                    return En.empty();
                }
            };
        else
            return new Enumerable<KeyValue<String, String>>() {
                @Override
                public Enumeration<KeyValue<String, String>> getEnumeration() {
                    return new Enumeration<KeyValue<String, String>>() {
                        private int curPos = 0;
                        private int endPos = params.length();
                        // Length of the key found by hasMoreElements and not yet consumed; while
                        // it is non-zero, repeated hasMoreElements calls do not move the cursor.
                        private int curKeyLen = 0;

                        // Key length: the run from curPos up to the next '=', '&' or '#'.
                        int nextKeyLen() {
                            return CountWhile.isTrue(params, curPos, endPos, c -> {
                                return c != '=' && c != '&' && c != '#';
                            });
                        }

                        // Value length: the run up to the next '&' or '#', so a value may contain
                        // '='; a==b gives key a and value =b.
                        int nextValueLen() {
                            return CountWhile.isTrue(params, curPos, endPos, c -> {
                                return c != '&' && c != '#';
                            });
                        }

                        // Skips empty keys one character at a time and stops for good at '#'.
                        // Example: in =x the '=' gives an empty key and is skipped, so x is then
                        // read as a key with a null value.
                        @Override
                        public boolean hasMoreElements() {
                            if (curKeyLen > 0)
                                return true;

                            while (curPos < endPos) {
                                curKeyLen = nextKeyLen();
                                if (curKeyLen > 0)
                                    return true;
                                if (params.charAt(curPos) == '#') {
                                    curPos = endPos;
                                    return false;
                                }
                                curPos += 1;
                            }
                            return false;
                        }

                        // Consumes the pending key, then reads a value only if '=' follows it.
                        // Trace for a=1&&b#c=2: key a with value 1; both '&' are skipped; key b
                        // has no '=' and so a null value; the '#' ends the scan, so c=2 is never
                        // read.
                        @Override
                        public KeyValue<String, String> nextElement() {
                            if (!hasMoreElements())
                                throw new NoSuchElementException();
                            String key = params.substring(curPos, curPos + curKeyLen);
                            curPos += curKeyLen;
                            curKeyLen = 0;
                            if (curPos >= endPos)
                                return KeyValue.of(key, null);
                            if (params.charAt(curPos) != '=')
                                return KeyValue.of(key, null);
                            curPos += 1;
                            int valueLen = nextValueLen();
                            String value = params.substring(curPos, curPos + valueLen);
                            curPos += valueLen;
                            return KeyValue.of(key, value);
                        }
                    };
                }
            };
    }

    /**
     * Entries come out in the map's own iteration order.
     */
    public static String buildQueryParams(Map<String, String> params) {
        return buildQueryParams(En.fromIter(params.entrySet().iterator()));
    }

}
