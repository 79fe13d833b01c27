/*
 * Compares how the two HTTP adapters report success, HTTP errors and connection failures. One-off
 * HttpServers serve fixed bodies, optionally gzipped, while AdServer provides the ad API and 404
 * paths. A raw ServerSocket checks the connection from the server's side. Each ApiResult is read
 * for its code and message, and the tests pin where an adapter yields "" and where it yields null.
 */
package com.kwad.sdk.network;

import static org.junit.Assert.*;

import adserver.AdServer;
import com.kwad.sdk.export.api.ApiClient;
import com.kwad.sdk.export.api.ApiResult;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPOutputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpAdaptersTest {
    /**
     * Port 0 cannot be connected to, so every request to this URL fails before any response.
     */
    static final String DEAD = "http://127.0.0.1:0/";

    static ApiResult post(ApiClient c, String url, long posId) throws Exception {
        // The body holds a single impInfo entry with the given posId.
        return c.toResult(c.requestWithBody(url, null, new JSONObject("{impInfo:[{posId:" + posId + "}]}")));
    }

    /** A server on 127.0.0.1 that answers every request with the body in UTF-8, gzipped when asked. */
    static HttpServer serve(String body, boolean gzip) throws Exception {
        HttpServer g = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        g.createContext("/", ex -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so b.size() is the complete compressed
            // length sent as Content-Length.
            try (OutputStream z = gzip ? new GZIPOutputStream(b) : b) {
                z.write(body.getBytes("UTF-8"));
            }
            if (gzip) {
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            ex.sendResponseHeaders(200, b.size());
            ex.getResponseBody().write(b.toByteArray());
            ex.close();
        });
        g.start();
        return g;
    }

    @Test
    public void defaultHttpAdapter() throws Exception {
        DefaultHttpAdapter c = new DefaultHttpAdapter();
        // Longer than one 1024-byte read, with characters split between reads.
        String body = "\u5e7f\u544a".repeat(400) + "-end";
        HttpServer g = serve(body, false);
        try (AdServer s = AdServer.start()) {
            ApiResult r = c.toResult(c.request("http://127.0.0.1:" + g.getAddress().getPort(), null));
            assertEquals(200, r.code);
            assertEquals(body, r.message);
            String ad = s.baseUrl() + "/galtedor/ad?app_id=galtedor_app_1&ad_id=";
            r = c.toResult(c.request(ad + "none", null));
            assertEquals(404, r.code);
            // A GET that returns 404 gives an empty message.
            assertEquals("", r.message);
            r = post(c, s.baseUrl() + "/ksad/api", 10001);
            assertEquals(1, new JSONObject(r.message).getInt("result"));
            r = post(c, s.baseUrl() + "/other", 10001);
            assertEquals(404, r.code);
            // A POST that returns 404 gives a null message, unlike the GET case.
            assertNull(r.message);
        } finally {
            g.stop(0);
        }
        // Once the body is read the connection is closed, not left open to the server.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Future<ApiResult> f = Executors.newSingleThreadExecutor()
                    .submit(() -> c.toResult(c.request("http://127.0.0.1:" + ss.getLocalPort(), null)));
            try (Socket s = ss.accept()) {
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
                assertEquals("ok", f.get().message);
                // If the client kept the socket open, this read would time out after 2 s and fail
                // the test.
                s.setSoTimeout(2000);
                while (s.getInputStream().read() != -1) {
                }
            }
        }
        // A failed connection gives code 0, with "" for GET and null for POST.
        ApiResult r = c.toResult(c.request(DEAD, null));
        assertEquals(0, r.code);
        assertEquals("", r.message);
        r = post(c, DEAD, 1);
        assertEquals(0, r.code);
        assertNull(r.message);
    }

    @Test
    public void httpResponseAdapter() throws Exception {
        HttpResponseAdapter c = new HttpResponseAdapter();
        HttpServer g = serve("{\"ok\":\"\u4e2d\"}", true);
        try (AdServer s = AdServer.start()) {
            ApiResult r = c.toResult(c.request("http://127.0.0.1:" + g.getAddress().getPort(),
                    Map.of("Accept-Encoding", "gzip")));
            assertEquals(200, r.code);
            assertEquals("{\"ok\":\"\u4e2d\"}", r.message);
            r = post(c, s.baseUrl() + "/ksad/api", 10002);
            assertEquals(200, r.code);
            assertEquals(1, new JSONObject(r.message).getInt("result"));
        } finally {
            g.stop(0);
        }
        ApiResult r = c.toResult(c.request(DEAD, null));
        assertEquals(0, r.code);
        // This adapter gives null on a failed connection, where DefaultHttpAdapter gives "".
        assertNull(r.message);
    }
}
