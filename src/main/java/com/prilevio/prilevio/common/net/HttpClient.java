/*
 * Transport abstraction: callers pick a verb from Method, give a URL and optional parameter and
 * header maps, and get the body back as a String through a callback.
 */
package com.prilevio.prilevio.common.net;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 网络层
 */
public interface HttpClient {

    /**
     * Http请求方式
     */
    interface Method {
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    void call(
            int method,
            String url,
            @Nullable Map<String, String> paramMap,
            HttpCallback<String> callback);

    void call(
            int method,
            String url,
            @Nullable Map<String, String> paramMap,
            @Nullable Map<String, String> headerMap,
            HttpCallback<String> callback);

    /**
     * Unlike the other two overloads, this one also hands back the response headers through
     * HttpHeaderCallback.
     */
    void call(
            int method,
            String url,
            @Nullable Map<String, String> paramMap,
            @Nullable Map<String, String> headerMap,
            HttpHeaderCallback<String> callback);
}
