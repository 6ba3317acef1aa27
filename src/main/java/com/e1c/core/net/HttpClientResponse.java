/*
 * Carries one received HTTP response: status code, MIME type, charset, declared length and a body
 * stream. The holder owns the stream and must release it through close. The defaults describe an
 * empty binary UTF-8 body of unknown length, so the non-null fields are valid before getResponse
 * fills them.
 */
package com.e1c.core.net;

import com.e1c.base.net.IHttpClientResponse;
import com.e1c.base.net.MimeType;
import com.e1c.core.Close;
import com.e1c.core.io.Io;
import com.e1c.meta.NotNull;
import com.e1c.meta.Pojo;

import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

@Pojo
public class HttpClientResponse implements Closeable, IHttpClientResponse {

    public int responseCode;
    @NotNull
    public MimeType mimeType = MimeType.Application_Bin;
    @NotNull
    public Charset charset = StandardCharsets.UTF_8;
    /**
     * -1 when the length is unknown, and 0 for the 404/410 case in getResponse.
     */
    public long contentLength = -1;
    @NotNull
    public InputStream data = Io.emptyStream();

    @Override
    public void close() {
        Close.closeOne(data);
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public final Charset getCharset() {
        return charset;
    }

    public final long getContentLength() {
        return contentLength;
    }

    @Override
    public final InputStream getInputStream() {
        return data;
    }

    /**
     * True for status 204, or when Io reports the body stream as empty. The readers check this
     * first to return an empty value without reading.
     */
    @Override
    public boolean noContent() {
        return responseCode == HttpURLConnection.HTTP_NO_CONTENT
                || Io.isEmptyStream(data);
    }
}
