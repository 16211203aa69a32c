/*
 * Lets any thread report results while subclasses handle them on the Android main thread:
 * onCallResponse and onCallFailure post to one static main-looper Handler shared by all instances.
 */
package com.prilevio.prilevio.common.net;

import android.os.Handler;
import android.os.Looper;

public abstract class HttpResponseCallback<T>  {

    private static Handler mHandle = new Handler(Looper.getMainLooper());

    public void onCallResponse(T response) {
        mHandle.post(() -> onResponse(response));
    }

    public void onCallFailure(int errCode, String errMsg, Throwable e) {
        mHandle.post(() -> onFailure(errCode, errMsg, e));
    }

    public abstract void onResponse(T response);

    public abstract void onFailure(int errCode, String errMsg, Throwable e);
}
