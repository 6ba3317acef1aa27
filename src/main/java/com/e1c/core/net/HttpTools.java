/*
 * Static helpers shared by the request and sender classes. They build headers (Content-Type,
 * Keep-Alive, Cookie) and parse Content-Type into a MIME type and charset. They convert several
 * URI forms to URI and URL, and build a response object from an open connection. They also write
 * request bodies and create the exception for unsatisfied statuses. Checked exceptions are mostly
 * rethrown unchecked through UncheckedError. getResponse hands out an open body stream the caller
 * must close. newUnsatisfiedResponse either buffers a small error body or closes it, so the
 * exception always carries a usable stream.
 */
package com.e1c.core.net;

import com.e1c.base.BytesSegment;
import com.e1c.base.IKeyValue;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.exception.UnsatisfiedResponseException;
import com.e1c.base.net.IUri;
import com.e1c.base.net.MimeType;
import com.e1c.core.Close;
import com.e1c.core.Lazy;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.Io;
import com.e1c.core.text.NumBytes;
import com.e1c.core.text.Str;
import com.e1c.meta.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpTools {

    /**
     * Case-insensitive match of "charset=" with optional spaces and an optional opening quote.
     * Group 1 stops at whitespace, ';' or a quote, so 'text/html; Charset="utf-8"' yields utf-8.
     * Compiled only on first use.
     */
    public static final Lazy<Pattern> charsetRegex = Lazy.of(
            () -> Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)")
    );

    /**
     * With no type but a charset, text/plain is assumed. With neither, no header is set.
     */
    public static void setContentType(URLConnection con, @Nullable MimeType type, @Nullable String charset) {
        if (type != null) {
            con.setRequestProperty("Content-Type", toContentType(type, charset));
        } else if (charset != null) {
            con.setRequestProperty("Content-Type", toContentType(MimeType.Text_Plain, charset));
        }
    }

    public static void setKeepAlive(URLConnection con, int timeoutMillis, int maxRequests) {
        // The header counts seconds, and integer division truncates, so 2500 ms gives timeout=2.
        String timeout = Integer.toString(timeoutMillis / 1000);
        String max = Integer.toString(maxRequests);

        con.setRequestProperty("Keep-Alive", Str.concat("timeout=", timeout, ", max=", max));
    }

    public static String fetchCharset(String contentType) {
        if (contentType == null) {
            return null;
        }

        Matcher matcher = charsetRegex.get().matcher(contentType);

        if (matcher.find()) {
            // Uppercased, so "utf-8" becomes "UTF-8". "charset=;" yields an empty string rather
            // than null.
            return matcher.group(1).trim().toUpperCase();
        }

        return null;
    }

    public static String toContentType(MimeType type, @Nullable Charset charset) {
        return toContentType(type, charset != null ? charset.name() : null);
    }

    public static String toContentType(MimeType type, @Nullable String charset) {
        if (!Str.isEmpty(charset)) {
            // Appends a trailing ';', giving the type text followed by "; charset=UTF-8;" for
            // UTF-8.
            return Str.concat(type.toString(), "; charset=", charset, ";");
        } else {
            return type.toString();
        }
    }

    /**
     * Everything before the first ';', untrimmed. A null argument throws NullPointerException,
     * while getMimeType checks for null first.
     */
    public static String getMimeTypeStr(String contentType) {
        int separatorIndex = contentType.indexOf(';');
        if (separatorIndex != -1) {
            return contentType.substring(0, separatorIndex);
        }
        return contentType;
    }

    public static MimeType getMimeType(String contentType) {
        if (contentType == null) {
            return MimeType.Unknown;
        }

        String mimeTypeStr = getMimeTypeStr(contentType);

        return MimeType.fromName(mimeTypeStr);
    }

    /**
     * Reads the charset parameter of Content-Type, and otherwise uses UTF-8. Content-Encoding names
     * a compression, not a charset, so it is not read. Charset.forName throws for a name it does
     * not recognise.
     */
    public static Charset getCharset(URLConnection connection) {
        Charset charset = StandardCharsets.UTF_8;

        String encoding = HttpTools.fetchCharset(connection.getContentType());

        if (!Str.isEmpty(encoding)) {
            charset = Charset.forName(encoding);
        }

        return charset;
    }

    /**
     * Prepares HttpClientResponse without closing the connection. Attention: HttpClientResponse must be closed!
     *
     * @param con opened connection
     * @return response with code, mime type, charset and data stream
     */
    public static HttpClientResponse getResponse(HttpURLConnection con) {
        HttpClientResponse res = new HttpClientResponse();
        try {
            res.responseCode = con.getResponseCode();
            res.mimeType = getMimeType(con.getContentType());
            res.charset = getCharset(con);

            // 404 and 410 get an empty body without reading the error stream, so readers see no
            // content.
            if (res.responseCode == HttpURLConnection.HTTP_NOT_FOUND
                    || res.responseCode == HttpURLConnection.HTTP_GONE) {
                res.contentLength = 0;
                res.data = Io.emptyStream();
            } else if (res.responseCode >= 400) {
                try {
                    res.contentLength = con.getContentLength();
                } catch (Exception ex) {
                    res.contentLength = -1;
                }

                res.data = Io.tryWrapToBufferedStream(con.getErrorStream());
                if (res.data == null) {
                    res.data = Io.emptyStream();
                }
            } else {
                // Success path. getInputStream can throw here, and that is rethrown unchecked
                // below.
                res.contentLength = con.getContentLength();
                res.data = Io.tryWrapToBufferedStream(con.getInputStream());
                if (res.data == null) {
                    res.data = Io.emptyStream();
                }
            }

            return res;
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    public static CloseableEnumeration<String> inputStreamAsLines(URLConnection con) {
        return inputStreamAsLines(con, HttpTools.getCharset(con));
    }

    /**
     * A null charset is resolved from the connection headers. The returned enumeration wraps the
     * open input stream.
     */
    public static CloseableEnumeration<String> inputStreamAsLines(URLConnection con, Charset charset) {
        if (charset == null) {
            charset = HttpTools.getCharset(con);
        }

        InputStream is = null;
        try {
            is = con.getInputStream();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }

        return Io.wrapToLineEnumeration(is, charset);
    }

    /**
     * Accepts IUri, URI, URL or any CharSequence. Conversion errors are rethrown unchecked, and
     * any other type raises UnsupportedOperationException.
     */
    public static URI toUri(Object uri) throws UnsupportedOperationException {
        try {
            if (uri instanceof IUri) {
                return ((IUri) uri).buildUri();
            } else if (uri instanceof URI) {
                return (URI) uri;
            } else if (uri instanceof URL) {
                return ((URL) uri).toURI();
            } else if (uri instanceof CharSequence) {
                return new URI(uri.toString());
            }
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }

        throw new UnsupportedOperationException(
                "Unsupported uri type '" + uri.getClass().getSimpleName()
        );
    }

    public static URI toUri(URL uri) {
        try {
            return uri.toURI();
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
    }

    public static URI toUri(CharSequence uri) {
        try {
            return new URI(uri.toString());
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
    }

    public static URI toUri(IUri uri) {
        try {
            return uri.buildUri();
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Converts through toUri first. URI.toURL fails for a relative URI, and that error is rethrown
     * unchecked.
     */
    public static URL toUrl(Object uri) throws UnsupportedOperationException {
        try {
            return toUri(uri).toURL();
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
    }

    public static URL toUrl(URI uri) {
        try {
            return uri.toURL();
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Joins the pairs as key=value with ';' and no space, so a=1 and b=2 give "a=1;b=2".
     */
    public static String joinCookies(List<IKeyValue<String, String>> cookies) {
        return Str.join(";", cookies, kv -> Str.concat(kv.getKey(), "=", kv.getValue())).toString();
    }

    public static String joinCookies(Iterable<Map.Entry<String, String>> cookies) {
        return Str.join(";", cookies, kv -> Str.concat(kv.getKey(), "=", kv.getValue())).toString();
    }

    /**
     * Fetching the status text can fail. That exception is attached as suppressed so it does not
     * replace the status error.
     */
    public static UnsatisfiedResponseException newUnsatisfiedResponse(
            HttpClientResponse response,
            HttpURLConnection connection) {
        String message = null;
        Exception suppressed = null;
        try {
            message = connection.getResponseMessage();
        } catch (Exception e) {
            suppressed = e;
        }
        UnsatisfiedResponseException ex = newUnsatisfiedResponse(response, message);

        if (suppressed != null) {
            ex.addSuppressed(suppressed);
        }
        return ex;
    }

    public static UnsatisfiedResponseException newUnsatisfiedResponse(
            HttpClientResponse response,
            @Nullable String message) {
        // Without server text, the message gives the code, for example "Unsatisfied response with
        // code: 500".
        if (message == null) {
            message = "Unsatisfied response with code: " + response.responseCode;
        }
        Exception suppressed = null;
        // A declared length from 1 to 1048576 bytes (1 MiB) is buffered so the exception can
        // expose the body after the connection closes. An unknown (-1), zero or larger length
        // closes the stream and swaps in an empty one.
        if (response.contentLength > 0 && response.contentLength <= NumBytes.Mb) {
            try {
                memorize(response);
            } catch (Exception ex) {
                // If buffering fails, the body is closed and becomes empty, and the failure travels
                // as a suppressed exception.
                suppressed = Close.closeOne(ex, response.data);
                response.data = Io.emptyStream();
            }
        } else {
            Close.closeOne(response.data);
            response.data = Io.emptyStream();
        }

        UnsatisfiedResponseException ex = new UnsatisfiedResponseException(response, message);

        if (suppressed != null) {
            ex.addSuppressed(suppressed);
        }

        return ex;
    }

    /**
     * Accepts 200 to 206 plus 207, 208 and 226. Every other code, including any 3xx, is
     * unsatisfied.
     */
    public static boolean isSatisfiedResponseCode(int responseCode) {
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_RESET:
            case HttpURLConnection.HTTP_PARTIAL:
            case 207:
            case 208:
            case 226:
                return true;
            default:
                return false;
        }
    }

    /**
     * A ByteArrayInputStream is left as it is. Any other stream is copied fully, closed, and
     * replaced by an in-memory stream holding the same bytes.
     */
    public static void memorize(HttpClientResponse response) {
        if (response.data instanceof ByteArrayInputStream) {
            return;
        }

        ByteArrayOutputStreamEx out = new ByteArrayOutputStreamEx();
        Io.copyStream(response.data, out);
        Close.closeOne(response.data);
        response.data = out.newInputStream();
    }

    /**
     * A null charset defaults to UTF-8. setDoOutput must come before getOutputStream, which
     * refuses to open otherwise.
     */
    public static void writeData(CharSequence data, String charset, URLConnection con) {
        if (charset == null) {
            charset = "UTF-8";
        }

        con.setDoOutput(true);
        try {
            Io.writeAllText(con.getOutputStream(), charset, data);
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * try-with-resources closes the source stream after copying, even on failure. The connection's
     * output stream is left open.
     */
    public static void writeData(InputStream data, URLConnection con) {
        con.setDoOutput(true);

        try (InputStream is = data) {
            Io.copyStream(is, con.getOutputStream());
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    public static void writeData(BytesSegment data, URLConnection con) {
        con.setDoOutput(true);
        try {
            con.getOutputStream().write(data.array, data.offset, data.length);
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Wraps the whole array as one segment.
     */
    public static void writeData(byte[] data, URLConnection con) {
        writeData(BytesSegment.of(data), con);
    }
}
