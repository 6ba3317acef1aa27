/*
 * Ready-made response readers that turn a body into a String, a byte array or a BytesSegment. Each
 * one checks noContent first and returns an empty value without touching the stream.
 */
package com.e1c.core.net;

import com.e1c.base.BytesSegment;
import com.e1c.base.net.IHttpClientResponse;
import com.e1c.base.net.IHttpResponseReader;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.Io;

public class HttpResponseReaders {

    public static final IHttpResponseReader<String> toText = (IHttpClientResponse res) -> {
        if (res.noContent()) {
            return "";
        }

        // Decodes with the response charset, which getResponse took from the headers or set to
        // UTF-8.
        return Io.readAllText(res.getInputStream(), res.getCharset()).toString();
    };

    /**
     * Copies the whole body into memory, so the size is bounded only by the response itself.
     */
    public static IHttpResponseReader<byte[]> toBytes = (IHttpClientResponse res) -> {
        if (res.noContent()) {
            return new byte[0];
        }

        ByteArrayOutputStreamEx out = new ByteArrayOutputStreamEx();
        Io.copyStream(res.getInputStream(), out);

        return out.getSegment().getSegment();
    };

    public static IHttpResponseReader<BytesSegment> toBytesSegment = (IHttpClientResponse res) -> {
        if (res.noContent()) {
            return BytesSegment.Empty;
        }

        ByteArrayOutputStreamEx out = new ByteArrayOutputStreamEx();
        Io.copyStream(res.getInputStream(), out);

        return out.getSegment();
    };
}
