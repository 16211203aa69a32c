package com.prilevio.prilevio.common.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Generic Handler implementation that provides a weak reference to the parent Activity
 * or Fragment, obviating the need for explicitly declaring custom Handler implementations.
 */
public class WeakHandler<T> extends Handler {

    private WeakReference<T> mActivity;

    public WeakHandler(T activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Final, so subclasses cannot skip the reference check; they override handleWeakMessage
     * instead, which runs only while the referent is still reachable.
     */
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        T activity = mActivity.get();
        if (activity == null) {
            return;
        }
        handleWeakMessage(msg);
    }

    protected void handleWeakMessage(Message message) {
    }
}
