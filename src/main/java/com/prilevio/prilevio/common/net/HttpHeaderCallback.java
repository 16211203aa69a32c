/*
 * Like HttpCallback, except that the success path also receives the OkHttp response headers.
 */
package com.prilevio.prilevio.common.net;

import okhttp3.Headers;

public interface HttpHeaderCallback<T> {

    void onResponse(T response,Headers headers);

    void onFailure(int errCode, String errMsg, Throwable e);

}
