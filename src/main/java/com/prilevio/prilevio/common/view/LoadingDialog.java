/*
 * Shows a busy indicator as a dialog: a translucent dark rounded box holding an indeterminate
 * spinner and a percentage label. The label is hidden unless setHasProgress(true) was called.
 * setProgress writes clamped text into the label and reapplies that flag each time, so progress
 * calls made while the flag is false change the text but keep it hidden.
 */
package com.prilevio.prilevio.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilevio.prilevio.common.utils.ScreenUtils;

/**
 * A small dark box with a spinner, and below it a percentage when setHasProgress(true).
 */
public class LoadingDialog extends Dialog {
    private final TextView mTvProgress;
    private boolean mHasProgress;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = ScreenUtils.dp2px(20);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(ScreenUtils.dp2px(100));
        box.setMinimumHeight(ScreenUtils.dp2px(100));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(ScreenUtils.dp2px(8));
        box.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        box.addView(progressBar, new LinearLayout.LayoutParams(ScreenUtils.dp2px(40),
                ScreenUtils.dp2px(40)));

        mTvProgress = new TextView(context);
        mTvProgress.setTextColor(Color.WHITE);
        mTvProgress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvProgress.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = ScreenUtils.dp2px(10);
        box.addView(mTvProgress, textParams);

        setContentView(box);
        Window window = getWindow();
        if (window != null) {
            // Clears the default window background so only the rounded box is visible around the
            // content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside do not dismiss it; the dialog otherwise stays cancelable.
        setCanceledOnTouchOutside(false);
        // Starts with the label hidden until a caller opts in.
        setHasProgress(false);
    }

    public void setHasProgress(boolean hasProgress) {
        mHasProgress = hasProgress;
        // Only toggles visibility; text set earlier stays and shows again when the label is
        // re-enabled.
        mTvProgress.setVisibility(hasProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Percentage 0-100; values outside are clamped. Shown only while setHasProgress(true).
     */
    public void setProgress(int progress) {
        // For example 150 shows 100% and -5 shows 0%.
        int value = Math.max(0, Math.min(100, progress));
        mTvProgress.setText(value + "%");
        mTvProgress.setVisibility(mHasProgress ? View.VISIBLE : View.GONE);
    }
}
