/*
 * Sends the app's HTTP calls through one shared OkHttp client. Each request is put together by
 * buildRequest. resolveUrl first redirects the URL when the server property is set. The method
 * code is then mapped to a verb, and the parameters become a query or a form. After that the
 * caller's headers are added, and the stored login cookie is added unless the caller gave a Cookie
 * header of its own. The three call overloads all end in the header-aware one; the narrower two
 * only drop the header map or the response headers.
 */
package com.prilevio.prilevio.common.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevio.prilevio.common.utils.AppContextUtils;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HttpClient on OkHttp. GET-like methods send the parameters as the query, the others as a form.
 * Null parameter values are left out, and values are written with String.valueOf because maps
 * built by Gson can hold numbers or booleans. The cookie stored at login goes out on every request.
 * Callbacks run on OkHttp's threads; a non-2xx status is a failure carrying that status, a
 * transport error a failure with -1.
 */
public class DefaultOkhttpClient implements HttpClient {

    /**
     * When this system property is set (e.g. "http://127.0.0.1:8123"), every http(s) URL is sent to
     * that scheme, host and port instead, keeping its path and query.
     */
    public static final String SERVER_PROPERTY = "prilevio.server";

    /**
     * A single static client serves every instance, so connections and threads are pooled across
     * the app; it waits 15 s to connect and 20 s on each read or write.
     */
    private static final OkHttpClient sOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    public DefaultOkhttpClient() {
    }

    /**
     * Only the property's scheme, host and port are used; any path in the property is dropped. The
     * url's own scheme is replaced too, so an https url can be sent as http.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // A null url, or an unset or blank property, leaves the url untouched; the property is
        // trimmed before it is parsed.
        if (url == null || server == null || server.trim().isEmpty()) {
            return url;
        }
        int urlHostEnd = authorityEnd(url);
        int serverHostEnd = authorityEnd(server.trim());
        // A url or property that is not http(s), such as a relative path, is also returned
        // unchanged.
        if (urlHostEnd < 0 || serverHostEnd < 0) {
            return url;
        }
        return server.trim().substring(0, serverHostEnd) + url.substring(urlHostEnd);
    }

    /**
     * Index just past "scheme://host:port" of an http(s) URL, or -1 for any other string.
     */
    private static int authorityEnd(String url) {
        // The scheme is matched without regard to case, but the scan below walks the original
        // string.
        String lower = url.toLowerCase(Locale.US);
        int start;
        if (lower.startsWith("http://")) {
            start = 7;
        } else if (lower.startsWith("https://")) {
            start = 8;
        } else {
            return -1;
        }
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return end;
    }

    @Override
    public void call(int method, String url, @Nullable Map<String, String> paramMap,
                     HttpCallback<String> callback) {
        // Same as the header form with no extra headers.
        call(method, url, paramMap, null, callback);
    }

    @Override
    public void call(int method, String url, @Nullable Map<String, String> paramMap,
                     @Nullable Map<String, String> headerMap, HttpCallback<String> callback) {
        // Adapts the plain callback to the header-aware one by dropping the response headers; a
        // null callback turns both branches into no-ops.
        call(method, url, paramMap, headerMap, new HttpHeaderCallback<String>() {
            @Override
            public void onResponse(String response, Headers headers) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable e) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg, e);
                }
            }
        });
    }

    @Override
    public void call(int method, String url, @Nullable Map<String, String> paramMap,
                     @Nullable Map<String, String> headerMap, HttpHeaderCallback<String> callback) {
        Request request;
        // A bad URL or an unknown method is reported at once on the caller's thread as code -1,
        // and nothing is enqueued. All other results arrive later on OkHttp threads.
        try {
            request = buildRequest(method, url, paramMap, headerMap);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFailure(-1, e.getMessage(), e);
            }
            return;
        }
        sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (callback != null) {
                    callback.onFailure(-1, e.getMessage(), e);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                String body;
                // try-with-resources reads the whole body and closes the response even when
                // callback is null, which releases the connection. A missing body reads as "".
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(-1, e.getMessage(), e);
                    }
                    return;
                }
                if (callback == null) {
                    return;
                }
                // A 2xx status hands over the body and the headers. Any other status goes to
                // onFailure with its code and reason, and the body already read is discarded.
                if (response.isSuccessful()) {
                    callback.onResponse(body, response.headers());
                } else {
                    callback.onFailure(response.code(), response.message(),
                            new IOException("HTTP " + response.code() + " " + response.message()));
                }
            }
        });
    }

    private Request buildRequest(int method, String url, Map<String, String> paramMap,
                                 Map<String, String> headerMap) {
        // HttpUrl.parse returns null for a malformed or non-http(s) URL; that becomes the
        // IllegalArgumentException that call catches.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(resolveUrl(url));
        if (httpUrl == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        // Values are read as Object: maps made by Gson may hold Doubles or Booleans.
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) (Map<String, ?>) paramMap;
        // A null map and an empty map both count as having no parameters.
        boolean hasParams = params != null && !params.isEmpty();
        // The legacy mode picks POST only when parameters exist. For example, {id=3} becomes a
        // POST with the form id=3, and an empty map becomes a plain GET.
        if (method == Method.DEPRECATED_GET_OR_POST) {
            method = hasParams ? Method.POST : Method.GET;
        }
        String name = methodName(method);

        Request.Builder builder = new Request.Builder();
        if (method == Method.GET || method == Method.HEAD || method == Method.OPTIONS
                || method == Method.TRACE) {
            // For body-less verbs, addQueryParameter percent-encodes each name and value and
            // appends them to any query already in the URL.
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            if (hasParams) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            builder.url(urlBuilder.build()).method(name, null);
        } else {
            // Every other verb gets a form body, even with no parameters, because OkHttp requires
            // a body for POST, PUT and PATCH; an empty form is sent then.
            FormBody.Builder form = new FormBody.Builder();
            if (hasParams) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            builder.url(httpUrl).method(name, form.build());
        }

        if (headerMap != null) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // header() replaces an earlier value with the same name, so the caller's map
                    // decides each header it names.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        String cookie = loginCookie();
        // A Cookie header supplied by the caller wins over the stored one; the check uses the
        // exact key "Cookie".
        if (cookie != null && (headerMap == null || !headerMap.containsKey("Cookie"))) {
            builder.header("Cookie", cookie);
        }
        return builder.build();
    }

    /**
     * Maps the Method codes to HTTP verbs. An unknown code throws, and call turns that into a -1
     * failure before any request is made.
     */
    private static String methodName(int method) {
        switch (method) {
            case Method.GET:
                return "GET";
            case Method.POST:
                return "POST";
            case Method.PUT:
                return "PUT";
            case Method.DELETE:
                return "DELETE";
            case Method.HEAD:
                return "HEAD";
            case Method.OPTIONS:
                return "OPTIONS";
            case Method.TRACE:
                return "TRACE";
            case Method.PATCH:
                return "PATCH";
            default:
                throw new IllegalArgumentException("unknown method: " + method);
        }
    }

    /**
     * The name=value part of the Set-Cookie value stored at login, without its attributes.
     */
    private static String loginCookie() {
        // Without an application context, such as before initApp, there are no preferences to
        // read, so no cookie is sent.
        if (AppContextUtils.getAppContext() == null) {
            return null;
        }
        String cookie = SharePreferenceUtils.getInstance().getCookie();
        if (cookie == null) {
            return null;
        }
        // Example: a stored "sid=ab12; Path=/; HttpOnly" gives "sid=ab12". A value with nothing
        // before the first ';' except spaces gives null.
        int end = cookie.indexOf(';');
        String value = (end >= 0 ? cookie.substring(0, end) : cookie).trim();
        return value.isEmpty() ? null : value;
    }
}
