/*
 * Tests HttpEngine's request path through RequestEntityImpl against a JDK HttpServer on a free
 * localhost port. The server records the method, raw query, headers, content type and body of the
 * last request, and answers with the status and reply a test sets. Recorder logs each callback
 * along with whether it ran on main. run enqueues a request and idles the main looper until
 * onRequestFinish is logged. The order checked is: parse in the background, then beforeResult,
 * then onResult or onFailure, then onRequestFinish on main. The later tests build requests through
 * API and check what reached the server.
 */
package com.calraria.myigreens.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calraria.myigreens.http.engine.RequestCallback;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.http.engine.okhttp.RequestEntityImpl;
import com.calraria.myigreens.json.base.BaseResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** HttpEngine and RequestEntityImpl against a local server that answers what a test sets. */
@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {

    private HttpServer server;
    /**
     * volatile, because tests write these on the test thread while the server's handler thread
     * reads them.
     */
    private volatile int status = 200;
    private volatile String reply = "{\"code\":1,\"msg\":\"好\"}";
    /** The last request: method, raw query, headers and body as the server got them. */
    private volatile String method, query, contentType, body;
    private volatile com.sun.net.httpserver.Headers headers;

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, which url() reads back; a backlog of 0 uses the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            method = ex.getRequestMethod();
            query = ex.getRequestURI().getRawQuery();
            headers = ex.getRequestHeaders();
            contentType = headers.getFirst("Content-Type");
            // The body is read fully before replying, so a multipart upload is complete when it is
            // stored.
            body = read(ex.getRequestBody());
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The length is counted in encoded bytes, so a multibyte reply is sent whole.
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The token and the base URL are shared by the whole process, so they are reset for the
        // next test.
        API.updateToken(null);
        System.clearProperty("myigreens.baseUrl");
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until the stream ends, when read returns -1.
        for (int n; (n = in.read(buf)) > 0;) {
            bo.write(buf, 0, n);
        }
        return bo.toString("UTF-8");
    }

    private static boolean onMain() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /** Records each callback with the thread it came on; "after" is onRequestFinish. */
    private static class Recorder extends ResultCallback<BaseResult> {
        /**
         * Synchronized, because callbacks add entries from OkHttp's thread and from main while run
         * reads the list on the test thread.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Set only by onResult and onFailure; run checks it holds the same object that was passed
         * to enqueue.
         */
        Object reqIdSeen;
        boolean throwInBackground;

        @Override
        public BaseResult onResponseInBackground(String resp, Object reqId, boolean success, IOException error) throws Exception {
            events.add("background main=" + onMain() + " success=" + success + " error=" + (error != null) + " body=" + resp);
            if (throwInBackground) {
                throw new IllegalStateException("parser broke");
            }
            // The parent's parse gives the result that beforeResult and onResult receive.
            return super.onResponseInBackground(resp, reqId, success, error);
        }

        @Override
        public void beforeResult(BaseResult result, Object reqId) {
            events.add("before main=" + onMain());
        }

        @Override
        public void onResult(BaseResult result, Object reqId) {
            reqIdSeen = reqId;
            events.add("result " + (result == null ? null : result.getMsg()));
        }

        @Override
        public void onFailure(IOException error, Object reqId) {
            reqIdSeen = reqId;
            events.add("failure " + error.getMessage());
        }

        @Override
        protected void onRequestFinish(BaseResult result, Object reqId) {
            events.add("after main=" + onMain());
        }
    }

    private static Recorder run(String url) {
        return run(url, new Recorder());
    }

    private static Recorder run(String url, Recorder r) {
        RequestEntity req = new RequestEntityImpl();
        req.setAction(url);
        // A fresh Object, so an identity check proves that this very reqId travelled back.
        Object reqId = new Object();
        req.enqueue(reqId, r);
        long end = System.currentTimeMillis() + 10000;
        // Loops until the last event starts with after, which is onRequestFinish; past the 10 s
        // deadline the test fails with the events so far.
        while (r.events.isEmpty() || !r.events.get(r.events.size() - 1).startsWith("after")) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no afterResult: " + r.events, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("reqId passed through", r.reqIdSeen == reqId);
        return r;
    }

    // ---- callback order

    @Test
    public void successParsesInBackgroundThenResultOnMain() {
        Recorder r = run(url("/ok"));
        // The background step runs off main with success true and no error; the three later
        // callbacks all run on main.
        assertEquals(List.of("background main=false success=true error=false body={\"code\":1,\"msg\":\"好\"}",
                "before main=true", "result 好", "after main=true"), r.events);
    }

    @Test
    public void httpErrorIsAFailureWithItsBody() {
        // A 500 with the body busy: the background step still gets the body, but with success
        // false and an error.
        status = 500;
        reply = "busy";
        Recorder r = run(url("/err"));
        // onFailure's message is HTTP followed by the status code, here 500.
        assertEquals(List.of("background main=false success=false error=true body=busy",
                "before main=true", "failure HTTP 500", "after main=true"), r.events);
    }

    @Test
    public void unreachableHostIsAFailure() throws IOException {
        int closed;
        // Binding port 0 and then closing it leaves a local port with no listener, so the
        // connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Recorder r = run("http://127.0.0.1:" + closed + "/x");
        // The failure message comes from the connection error, so only its prefix is checked.
        assertEquals(4, r.events.size());
        assertEquals("background main=false success=false error=true body=null", r.events.get(0));
        assertTrue(r.events.get(2), r.events.get(2).startsWith("failure "));
        assertEquals("after main=true", r.events.get(3));
    }

    /** A body that doesn't parse, or a parser that throws, gives onResult(null), not a failure. */
    @Test
    public void unparsableBodyIsANullResult() {
        reply = "<html>oops</html>";
        Recorder r = run(url("/bad"));
        assertEquals(List.of("background main=false success=true error=false body=<html>oops</html>",
                "before main=true", "result null", "after main=true"), r.events);

        // The reply is reset, so the thrown exception is the only cause of the null result.
        reply = "{\"code\":1,\"msg\":\"好\"}";
        Recorder throwing = new Recorder();
        throwing.throwInBackground = true;
        // Index 2 is the onResult entry, after the background and before entries.
        assertEquals("result null", run(url("/ok"), throwing).events.get(2));
    }

    /** A plain callback (no before/after hooks), one-argument enqueue: the raw body on main, no reqId. */
    @Test
    public void plainCallbackGetsRawBody() throws InterruptedException {
        // A plain RequestCallback has no onRequestFinish to wait on, so this test polls got itself
        // instead of calling run.
        RequestEntity req = new RequestEntityImpl();
        // The action already carries a query; addQuery appends memberId after it with &.
        req.setAction(url("/api/page/sysInfo?infoKey=about"));
        req.addQuery("memberId", 3);
        List<String> got = new ArrayList<>();
        req.enqueue(new RequestCallback<String>() {
            @Override
            public String onResponseInBackground(String resp, Object reqId, boolean success, IOException error) {
                return resp;
            }

            @Override
            public void onResult(String result, Object reqId) {
                got.add("result main=" + onMain() + " " + reqId + " " + result);
            }

            @Override
            public void onFailure(IOException error, Object reqId) {
                got.add("failure " + error);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The one-argument enqueue hands null to the callback as reqId.
        assertEquals(List.of("result main=true null " + reply), got);
        assertEquals("infoKey=about&memberId=3", query);
    }

    // ---- request building

    /** A guest's search: no category, no token; the query values are encoded. */
    @Test
    public void getSkipsNullQueryValuesAndNullHeaders() throws Exception {
        // The base URL includes /api, so API's paths are appended after it on the local server.
        System.setProperty("myigreens.baseUrl", url("/api"));
        API.updateToken(null);
        // A null category and page 2: the null parameter is left out of the query.
        assertEquals(reply, API.searchGoods("绿 萝&", null, 2).execute());
        assertEquals("GET", method);
        // The space goes as %20, not +, and & as %26; splitting on & compares both pairs in order.
        assertEquals(List.of("keyWord=%E7%BB%BF%20%E8%90%9D%26", "pageNo=2"), List.of(query.split("&")));
        assertFalse(headers.containsKey("token"));
        // With no token set the token header is left out, while platformOS is still sent.
        assertEquals("0", headers.getFirst("platformOS"));
    }

    /** An upload: the form fields and the file go as multipart, whatever headers API added. */
    @Test
    public void postWithFileIsMultipart() throws Exception {
        System.setProperty("myigreens.baseUrl", url("/api"));
        // A token set here goes out as the token header.
        API.updateToken("t1");
        File f = File.createTempFile("upload", ".png");
        Files.write(f.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
        API.uploadImage(f.getPath(), API.FileType.community).execute();
        assertEquals("POST", method);
        // All fields travel in the body, so the URL has no query.
        assertNull(query);
        assertEquals("t1", headers.getFirst("token"));
        assertTrue(contentType, contentType.startsWith("multipart/form-data"));
        // FileType.community is sent as imageType with posts. The file part keeps the temp file's
        // name and its bytes.
        assertTrue(body, body.contains("name=\"imageType\"") && body.contains("posts")
                && body.contains("name=\"image\"; filename=\"" + f.getName() + "\"") && body.contains("PNGDATA"));
        // A field whose value is null is skipped, so no part named filename appears.
        assertFalse("null filename skipped", body.contains("name=\"filename\""));
    }

    @Test
    public void executeThrowsOnHttpError() throws Exception {
        status = 404;
        RequestEntity req = new RequestEntityImpl();
        req.setAction(url("/missing"));
        try {
            // execute is synchronous and throws instead of returning the 404 body.
            req.execute();
            fail("no IOException");
        } catch (IOException e) {
            assertEquals("HTTP 404", e.getMessage());
        }
    }
}
