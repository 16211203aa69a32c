/*
 * Runs a loopback HTTP server for each test and points the app at it through the prilevio.server
 * property. Each request is recorded with its path, its merged query and form parameters and its
 * Cookie header, then answered by the answers function registered for that exact path. Subclasses
 * fill answers and setCookie before the app calls out, then check requests or requestsTo.
 */
package com.prilevio.prilevio;

import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A small test-local server, set as the app's server for each test: it answers what the test
 * puts in answers (by path; others get code 404) and records every request.
 */
public abstract class RecordingServerTestBase {

    /** One request as the server saw it: path, query and form parameters, Cookie header. */
    static class Request {
        String path;
        /**
         * Query pairs go in first and body pairs after, so a body key replaces a query key of the
         * same name.
         */
        Map<String, String> params = new HashMap<>();
        String cookie;
    }

    private HttpServer http;
    protected final List<Request> requests = new CopyOnWriteArrayList<>();
    protected final Map<String, Function<Map<String, String>, String>> answers = new ConcurrentHashMap<>();
    /** Sent as Set-Cookie with the login answer. */
    protected volatile String setCookie;

    @Before
    public void startServer() throws Exception {
        // The preferences singleton outlives a test; let it load this test's file.
        SharePreferenceUtils.logout();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            Request r = new Request();
            r.path = ex.getRequestURI().getPath();
            r.cookie = ex.getRequestHeaders().getFirst("Cookie");
            decode(ex.getRequestURI().getRawQuery(), r.params);
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.params);
            requests.add(r);
            Function<Map<String, String>, String> answer = answers.get(r.path);
            // A path with no answer still gets HTTP 200, with a JSON body whose code is 404.
            byte[] out = (answer == null ? "{\"code\":404,\"msg\":\"none\"}" : answer.apply(r.params))
                    .getBytes(StandardCharsets.UTF_8);
            // The header must be added before sendResponseHeaders; endsWith lets any prefix come
            // before /sms/login.
            if (setCookie != null && r.path.endsWith("/sms/login")) {
                ex.getResponseHeaders().add("Set-Cookie", setCookie);
            }
            // An empty answer is sent with -1, meaning no body; a length of 0 would ask for
            // chunked encoding instead.
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
        http.start();
        System.setProperty("prilevio.server", "http://127.0.0.1:" + http.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty("prilevio.server");
        http.stop(0);
    }

    private static void decode(String raw, Map<String, String> into) throws java.io.IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        // Example: "a=1&b&c=x%3Dy" gives a=1, b="" and c=x=y, since the split is at the first '='
        // and decoding comes after it.
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Filters a snapshot of requests by exact path, keeping arrival order; the list is empty when
     * nothing matched.
     */
    protected List<Request> requestsTo(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                out.add(r);
            }
        }
        return out;
    }
}
