package com.prilevio.prilevio.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion. widthPixels is filled when the class loads, so it needs no
 * set-up call.
 */
public class ScreenUtils {

    /**
     * Screen width in px.
     */
    public static int widthPixels = getResources().getDisplayMetrics().widthPixels;

    private static Resources getResources() {
        Context context = AppContextUtils.getAppContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    public static int dp2px(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int getStatusBarHeight() {
        Resources resources = getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return resources.getDimensionPixelSize(resId);
        }
        return dp2px(24);
    }
}
