/*
 * Styles a text view as a single-line tag with a light rounded background, 14dp subtitle-coloured
 * text and fixed padding. Every constructor applies this once through init, and LabelViewGroup
 * creates one of these for each label.
 */
package com.prilevio.prilevio.main.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.ScreenUtils;

/**
 * 标签view
 */
public class LabelView extends AppCompatTextView {

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(ScreenUtils.dp2px(2));
        gradientDrawable.setColor(context.getResources().getColor(R.color.color_F3F3F3));
        setBackground(gradientDrawable);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setTextColor(context.getResources().getColor(R.color.color_subtitle));
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Long text is cut to one line ending in an ellipsis, so a label is never taller than one
        // line of text plus 7dp of padding above and below.
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setPadding(ScreenUtils.dp2px(13),
                ScreenUtils.dp2px(7),
                ScreenUtils.dp2px(13),
                ScreenUtils.dp2px(7));
    }
}
