/*
 * Shows a short toast from a string or a string resource, using the application context from
 * AppContextUtils. It does nothing when no context is set or the text is empty.
 */
package com.prilevio.prilevio.common.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts on the application context; calls from other threads are posted to the main
 * thread.
 */
public class ToastUtil {

    public static void showTextViewPrompt(String msg) {
        Context context = AppContextUtils.getAppContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts are shown on the main thread, so any other thread hands the same call to
        // TaskDispatcher.postMain.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            TaskDispatcher.postMain(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showTextViewPrompt(int stringRes) {
        Context context = AppContextUtils.getAppContext();
        if (context == null) {
            return;
        }
        // Resolves the resource and delegates, so the empty-text check applies here too.
        showTextViewPrompt(context.getString(stringRes));
    }
}
