/*
 * Static holder of one Application reference: initApp stores it, and both getters return that same
 * object, which is null until initApp runs.
 */
package com.prilevio.prilevio.common.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application, set once by ZCApplication before anything else needs a context.
 */
public class AppContextUtils {

    private static Application sApplication;

    public static void initApp(Application application) {
        sApplication = application;
    }

    public static Context getAppContext() {
        return sApplication;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static String getPackageName(Context context) {
        // The given context wins; with neither a context nor a stored application, the result is
        // "".
        Context ctx = context != null ? context : sApplication;
        return ctx == null ? "" : ctx.getPackageName();
    }
}
