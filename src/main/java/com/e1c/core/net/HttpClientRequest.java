/*
 * Holds the settings of one outgoing HTTP request as a mutable, chainable builder: method, target
 * URI, accepted and content charsets, MIME type, per-request read timeout, cookies and a body
 * object. The sender reads these back only through the interface getters. Giving a non-null body
 * can switch the method to POST, so the order of setter calls matters. The first setSendingData
 * overload always forces POST. The second one only replaces GET or an empty method.
 */
package com.e1c.core.net;

import com.e1c.base.IKeyValue;
import com.e1c.base.KeyValue;
import com.e1c.base.net.IHttpClientRequest;
import com.e1c.base.net.IUri;
import com.e1c.base.net.MimeType;
import com.e1c.core.text.Str;
import com.e1c.meta.Pojo;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Pojo
public class HttpClientRequest implements IHttpClientRequest {

    public String method = "GET";
    public URI uri = null;
    public String acceptCharset = "UTF-8";
    public MimeType type = MimeType.Text_Plain;
    public String contentCharset = "UTF-8";
    /**
     * -1 means the request sets no read timeout of its own. The sender uses this value only when
     * it is above zero and otherwise falls back to its own default.
     */
    protected int readTimeoutMillis = -1;
    /**
     * Stays null until the first addCookie, so requests without cookies allocate no list.
     * getCookies turns the null into an empty list.
     */
    public List<IKeyValue<String, String>> cookies = null;
    public Object sendingData = null;

    public HttpClientRequest() { }

    public HttpClientRequest setMethodGet() {
        this.method = "GET";
        return this;
    }

    public HttpClientRequest setMethodPost() {
        this.method = "POST";
        return this;
    }

    /**
     * Splits a full Content-Type value. The part before ';' selects the MIME type, and a charset
     * parameter, if present, replaces the content charset. Without one, the earlier charset stays.
     * For example, "application/json; charset=utf-8" sets the JSON type and "UTF-8". A null value
     * gives MimeType.Unknown and keeps the charset.
     */
    public HttpClientRequest setContentType(String contentType) {
        this.type = HttpTools.getMimeType(contentType);

        String charset = HttpTools.fetchCharset(contentType);

        if (!Str.isEmpty(charset)) {
            this.contentCharset = charset;
        }
        return this;
    }

    public HttpClientRequest setMimeType(MimeType type) {
        this.type = type;

        return this;
    }

    /**
     * Any non-null text forces POST, even over a method such as PUT set earlier. The content
     * charset is taken only from contentType, through setContentType.
     */
    public HttpClientRequest setSendingData(CharSequence text, String encoding, String contentType) {
        if (text != null) {
            setMethodPost();
        }

        this.sendingData = text;
        setContentType(contentType);

        return this;
    }

    /**
     * Only a GET or empty method is replaced by POST, so a method such as PUT chosen earlier is
     * kept. A null body leaves the method unchanged.
     */
    public HttpClientRequest setSendingData(Object data, MimeType type) {
        if (data != null && ("GET".equals(method) || method.isEmpty())) {
            setMethodPost();
        }
        this.sendingData = data;
        setMimeType(type);

        return this;
    }

    public HttpClientRequest setReadTimeout(int timeoutMillis) {
        this.readTimeoutMillis = timeoutMillis;

        return this;
    }

    public HttpClientRequest addCookie(String key, String value) {
        if (this.cookies == null) {
            this.cookies = new ArrayList<>();
        }

        this.cookies.add(KeyValue.of(key, value));

        return this;
    }

    /**
     * Returns a request with every default: GET, UTF-8 in both directions, text/plain, and no body
     * or cookies.
     */
    public static HttpClientRequest writeText_readText() {
        return new HttpClientRequest();
    }

    public HttpClientRequest setUri(IUri uri) {
        this.uri = uri.buildUri();

        return this;
    }

    public HttpClientRequest setUri(Object uri) {
        this.uri = HttpTools.toUri(uri);

        return this;
    }

    @Override
    public int getReadTimeout() {
        return readTimeoutMillis;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public String getAcceptCharset() {
        return acceptCharset;
    }

    @Override
    public MimeType getType() {
        return type;
    }

    @Override
    public String getContentCharset() {
        return contentCharset;
    }

    /**
     * Never returns null, so callers can test size without a null check.
     */
    @Override
    public List<IKeyValue<String, String>> getCookies() {
        return this.cookies == null ? Collections.emptyList() : this.cookies;
    }

    @Override
    public Object getSendingData() {
        return sendingData;
    }
}
