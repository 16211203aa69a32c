// Stand-in for the Tencent X5 (TBS) SDK's QbSdk: there is no X5 core here, pages use the system WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /**
     * Reports, on the main thread and after the caller returns, that set-up is done and that the
     * system core is in use (no X5 core).
     */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }

    /** No X5 core is installed, so the version is 0. */
    public static int getTbsVersion(Context context) {
        return 0;
    }
}
