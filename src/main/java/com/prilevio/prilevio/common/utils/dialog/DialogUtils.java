package com.prilevio.prilevio.common.utils.dialog;

import android.app.Activity;

import java.util.List;

public class DialogUtils {
    private static DialogUtils sInstance;

    private DialogUtils() {
    }

    public static synchronized DialogUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DialogUtils();
        }
        return sInstance;
    }

    public void showOperateBottomDialog(Activity activity, List<String> options,
                                        CommonDialog.OnDialogOperateListener listener) {
        showOperateBottomDialog(activity, null, options, listener);
    }

    /**
     * Shows the options as a list at the bottom of the screen. A cancel entry, if wanted, is
     * simply the last option.
     */
    public void showOperateBottomDialog(Activity activity, String title, List<String> options,
                                        CommonDialog.OnDialogOperateListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new CommonDialog(activity, title, options, listener).show();
    }
}
