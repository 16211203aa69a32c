/*
 * Generic result callback: a parsed response on success, or an error code, message and cause on
 * failure.
 */
package com.prilevio.prilevio.common.net;

public interface HttpCallback<T> {

    void onResponse(T response);

    void onFailure(int errCode, String errMsg, Throwable e);

}
