/*
 * Sends an HTTP request over HttpURLConnection and turns the reply into a value through a
 * pluggable reader. Each call opens a connection and applies method, timeouts and headers in
 * initConnection. It then writes any body, in chunked mode by default, and builds the response
 * with HttpTools.getResponse. Unsatisfied status codes are rejected, the reader runs, and a
 * bounded tail of the body is drained. The connection is disconnected in every outcome. Protected
 * hooks let subclasses change the status check, the failure raised, and how unknown body types are
 * written.
 */
package com.e1c.core.net;

import com.e1c.base.BytesSegment;
import com.e1c.base.exception.IoException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.exception.UnsatisfiedResponseException;
import com.e1c.base.io.IDataWriter;
import com.e1c.base.net.IHttpClientRequest;
import com.e1c.base.net.IHttpRequestSender;
import com.e1c.base.net.IHttpResponseReader;
import com.e1c.core.text.Str;
import com.e1c.meta.NotNull;
import com.e1c.meta.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

public class HttpRequestSender implements IHttpRequestSender {

    protected boolean checkUnsatisfiedResponse = true;
    /**
     * 120000 ms is two minutes, used when the request gives no timeout above zero. The connect
     * timeout of 10000 ms is ten seconds and is not overridable per request.
     */
    protected int readTimeoutMillis = 120000;
    protected int connectTimeoutMillis = 10000;

    protected boolean readResponseTail = true;
    /**
     * 1024 * 1024 = 1 MiB chunks for request bodies. A negative value skips chunked mode, so the
     * connection uses its own default.
     */
    protected int chunkLength = 1024 * 1024;

    public HttpRequestSender() {

    }

    public <T> T sendRequest(IHttpClientRequest req, @Nullable IHttpResponseReader<T> reader) {
        URL url = HttpTools.toUrl(req.getUri());
        return sendRequest(url, req, reader);
    }

    /**
     * Convenience GET that returns the body as text. The URL comes from the argument, not from the
     * request built here, whose URI stays null.
     */
    public String sendRequest(URI uri) {
        URL url = HttpTools.toUrl(uri);
        HttpClientRequest req = HttpClientRequest.writeText_readText();
        return sendRequest(url, req, HttpResponseReaders.toText);
    }

    protected <T> T sendRequest(URL url, IHttpClientRequest req, @Nullable IHttpResponseReader<T> reader) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();

            initConnection(con, req);

            // Chunked mode is set before writeData opens the output stream, because
            // HttpURLConnection refuses it once the connection is established.
            if (req.getSendingData() != null) {
                if (chunkLength >= 0) {
                    con.setChunkedStreamingMode(chunkLength);
                }
                writeData(req.getSendingData(), con, req.getContentCharset());
            }

            // try-with-resources closes the body stream after the reader and the tail drain, and
            // also when the status check throws.
            try (HttpClientResponse res = HttpTools.getResponse(con)) {
                // Runs before the reader, so a rejected status never reaches it.
                // unsatisfiedResponse throws.
                if (checkUnsatisfiedResponse && !isSatisfiedResponseCode(req, res)) {
                    unsatisfiedResponse(res, con);
                }
                T result = null;

                if (reader != null) {
                    try {
                        // Exceptions from the reader are rethrown unchecked.
                        result = reader.apply(res);
                    } catch (Exception ex) {
                        throw UncheckedError.wrapError(ex);
                    }
                }

                // Drains at most about 2048 bytes the reader left unread. The boolean outcome is
                // ignored.
                if (this.readResponseTail) {
                    readResponseTail(res.data, 2048);
                }

                return result;
            }
        } catch (IOException ex) {
            throw UncheckedError.wrapError(ex);
        } finally {
            if (con != null) {
                // Runs after the inner try has already closed the response stream.
                con.disconnect();
            }
        }
    }

    public int getChunkLength() {
        return chunkLength;
    }

    public void setChunkLength(int chunkLength) {
        this.chunkLength = chunkLength;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public void setConnectTimeoutMillis(int millis) {
        this.connectTimeoutMillis = millis;
    }

    public int getReadTimeoutMillis() {
        return this.readTimeoutMillis;
    }

    public void setReadTimeoutMillis(int millis) {
        this.readTimeoutMillis = millis;
    }

    public boolean isCheckUnsatisfiedResponse() {
        return checkUnsatisfiedResponse;
    }

    public void setCheckUnsatisfiedResponse(boolean check) {
        this.checkUnsatisfiedResponse = check;
    }

    /**
     * Returns true when the stream is null, already at end, or reaches end within the budget. It
     * returns false on an I/O error or when bytes remain after the budget. The first single-byte
     * read is a cheap end test before a buffer is allocated, and that byte is not counted. With
     * maxBytes 2048, eight full 256-byte reads use up the budget, so at most 2049 bytes are
     * consumed.
     */
    protected boolean readResponseTail(InputStream is, int maxBytes) {
        if (is == null) {
            return true;
        }
        try {
            if (is.read() == -1) {
                return true;
            }

            byte[] buf = new byte[256];
            int nRead = 0;
            while (nRead != -1 && maxBytes > 0) {
                nRead = is.read(buf);
                maxBytes -= nRead;
            }

            return nRead == -1;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Overridable hook. The default accepts only the success codes listed in
     * HttpTools.isSatisfiedResponseCode and ignores the request.
     */
    protected boolean isSatisfiedResponseCode(IHttpClientRequest req, HttpClientResponse res) {
        return HttpTools.isSatisfiedResponseCode(res.responseCode);
    }

    /**
     * Always throws. Building the exception may buffer a small error body into memory first.
     */
    protected void unsatisfiedResponse(HttpClientResponse response, HttpURLConnection connection)
                                       throws UnsatisfiedResponseException {
        throw HttpTools.newUnsatisfiedResponse(response, connection);
    }

    /**
     * A request timeout above zero wins over the sender default. Accept-Charset is sent only when
     * non-empty, and all cookies go into a single Cookie header. A ProtocolException, such as an
     * unsupported method name, is wrapped as IoException.
     */
    protected void initConnection(HttpURLConnection con, IHttpClientRequest req) {
        try {
            con.setRequestMethod(req.getMethod());
            con.setReadTimeout(req.getReadTimeout() > 0 ? req.getReadTimeout() : this.readTimeoutMillis);
            con.setConnectTimeout(this.connectTimeoutMillis);

            if (!Str.isEmpty(req.getAcceptCharset()))
                con.setRequestProperty("Accept-Charset", req.getAcceptCharset());

            HttpTools.setContentType(con, req.getType(), req.getContentCharset());

            if (req.getCookies() != null && req.getCookies().size() > 0) {
                con.setRequestProperty("Cookie", HttpTools.joinCookies(req.getCookies()));
            }
        } catch (ProtocolException e) {
            throw new IoException("Protocol exception by request: " + con.getURL(), e);
        }
    }

    /**
     * Dispatches on the body's runtime type. An IDataWriter writes straight into the connection
     * stream after enabling output. Any other non-null type goes to writeExtendedData.
     */
    protected void writeData(Object data, URLConnection con, String charset) {
        if (data instanceof CharSequence) {
            HttpTools.writeData((CharSequence) data, charset, con);
        } else if (data instanceof InputStream) {
            HttpTools.writeData((InputStream) data, con);
        } else if (data instanceof byte[]) {
            HttpTools.writeData((byte[]) data, con);
        } else if (data instanceof BytesSegment) {
            HttpTools.writeData((BytesSegment) data, con);
        } else if (data instanceof IDataWriter) {
            try {
                con.setDoOutput(true);
                ((IDataWriter) data).writeData(con.getOutputStream());
            } catch (IOException e) {
                throw new IoException("IO exception by request: " + con.getURL(), e);
            }
        } else if (data != null) {
            writeExtendedData(data, con, charset);
        }
    }

    /**
     * Extension point for extra body types. By default it throws UnsupportedOperationException
     * naming the type.
     */
    protected void writeExtendedData(@NotNull Object data, URLConnection con, String charset) {
        throw new UnsupportedOperationException("Unknown data type. Type: " + data.getClass().getSimpleName());
    }
}
