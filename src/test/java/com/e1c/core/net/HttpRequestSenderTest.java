/*
 * Tests the HTTP request sender against a local JDK HttpServer started fresh for each test. The
 * /echo handler sends back the method, content type, cookie header and body. /status/N answers
 * with code N, and one test adds a /gzip handler. The tests cover text round trips, how error
 * codes are handled with and without the status check, and a compressed reply.
 */
package com.e1c.core.net;

import com.e1c.base.exception.UnsatisfiedResponseException;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class HttpRequestSenderTest {

    HttpServer server;
    String base;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system choose a free port, which base then takes from the running
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes method, content type, cookies and body; /status/N answers code N with a body.
        server.createContext("/echo", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type")
                    + "|" + ex.getRequestHeaders().getFirst("Cookie") + "|" + body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.createContext("/status", ex -> {
            // substring(8) drops the "/status/" prefix and leaves the code.
            int code = Integer.parseInt(ex.getRequestURI().getPath().substring(8));
            byte[] out = "err".getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of -1 means no body, which a 204 reply must not have.
            ex.sendResponseHeaders(code, code == 204 ? -1 : out.length);
            if (code != 204)
                ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void sendsRequestAndReadsReply() {
        // The test expects a POST with the charset upper-cased and followed by ';', and both
        // cookies joined as "a=1;b=2".
        HttpClientRequest req = HttpClientRequest.writeText_readText()
                .setUri(base + "/echo")
                .setSendingData("привет", null, "application/json; charset=utf-8")
                .addCookie("a", "1").addCookie("b", "2");
        String reply = new HttpRequestSender().sendRequest(req, HttpResponseReaders.toText);
        assertEquals("POST|application/json; charset=UTF-8;|a=1;b=2|привет", reply);
        // A plain URI sends a GET that still carries a text/plain UTF-8 content type, with no
        // cookie header, which is echoed as null.
        assertEquals("GET|text/plain; charset=UTF-8;|null|", new HttpRequestSender().sendRequest(URI.create(base + "/echo")));
    }

    @Test
    void statusRules() {
        HttpRequestSender sender = new HttpRequestSender();
        HttpClientRequest err = new HttpClientRequest().setUri(base + "/status/500");
        // With the status check on, a 500 answer is thrown as an exception.
        assertThrows(UnsatisfiedResponseException.class, () -> sender.sendRequest(err, HttpResponseReaders.toText));
        sender.setCheckUnsatisfiedResponse(false);
        // 404 gives an empty body, other errors expose the error stream.
        assertEquals("", sender.sendRequest(new HttpClientRequest().setUri(base + "/status/404"), HttpResponseReaders.toText));
        assertEquals("err", sender.sendRequest(err, HttpResponseReaders.toText));
        // A 204 reply with no body reads as an empty byte array.
        assertArrayEquals(new byte[0], new HttpRequestSender().sendRequest(
                new HttpClientRequest().setUri(base + "/status/204"), HttpResponseReaders.toBytes));
    }

    @Test
    void compressedReplyIsHandedOutAsItCame() throws Exception {
        // The context is added after the server has started and is served from then on.
        server.createContext("/gzip", ex -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
                gz.write("hello".getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, buf.size());
            ex.getResponseBody().write(buf.toByteArray());
            ex.close();
        });
        byte[] body = new HttpRequestSender().sendRequest(
                new HttpClientRequest().setUri(base + "/gzip"), HttpResponseReaders.toBytes);
        // The body arrives still gzip-compressed, so the test unzips it itself.
        assertEquals("hello", new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8));
    }
}
