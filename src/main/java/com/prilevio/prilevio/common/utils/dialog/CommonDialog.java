/*
 * Builds its whole view in code in the constructor. It is a vertical white list with an optional
 * title row, one-pixel dividers and option rows that are each 50 dp high. The window is then
 * pinned to the bottom at full width. The listener may be null, and then taps and cancels only
 * close the dialog.
 */
package com.prilevio.prilevio.common.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.ScreenUtils;

import java.util.List;

/**
 * Bottom list dialog: an optional title and one row per option. Tapping a row closes the dialog
 * and reports the row's text and 0-based index; closing it any other way reports a cancel.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, String title, List<String> options,
                        OnDialogOperateListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        // This height is shared by the title row and every option row.
        int rowHeight = ScreenUtils.dp2px(50);

        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTitle.setTextColor(context.getResources().getColor(R.color.color_subtitle));
            tvTitle.setGravity(Gravity.CENTER);
            content.addView(tvTitle, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }

        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                // A divider goes between rows, and under the title when there is one, never above
                // the first row otherwise. A title with 3 options gives 3 dividers; 3 options
                // without a title give 2.
                if (i > 0 || !TextUtils.isEmpty(title)) {
                    View line = new View(context);
                    line.setBackgroundColor(context.getResources().getColor(R.color.guide_divider));
                    content.addView(line, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                final String text = options.get(i);
                // Copied into final locals so each row's click lambda keeps its own text and
                // index.
                final int index = i;
                TextView row = new TextView(context);
                row.setText(text);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setTextColor(context.getResources().getColor(R.color.color_main_title));
                row.setGravity(Gravity.CENTER);
                row.setOnClickListener(v -> {
                    // Dismissing does not fire the cancel listener, so a tapped row reports only
                    // onConfirmListener.
                    dismiss();
                    if (listener != null) {
                        listener.onConfirmListener(text, index);
                    }
                });
                content.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            }
        }

        setContentView(content);
        // A touch outside the dialog, like the back key, cancels it. The cancel listener below
        // then reports onCancelListener.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancelListener();
            }
        });

        Window window = getWindow();
        if (window != null) {
            // The transparent window background leaves only the white content visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Width and height are set on the window attributes after setContentView, so the list
            // spans the screen width and takes only the height of its rows.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * Receives the outcome of a CommonDialog: exactly one of its methods is called per tap or
     * cancel.
     */
    public interface OnDialogOperateListener {
        /**
         * @param itemText the tapped option's text
         * @param index    its 0-based position in the options list
         */
        void onConfirmListener(String itemText, int index);

        /**
         * The dialog was closed without choosing an option.
         */
        void onCancelListener();
    }
}
