package com.prilevio.prilevio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;

/**
 * Text that is cut to a few lines with a "全文" toggle when it is longer, and "收起" to fold it
 * again. In a list, the collapsed state of each row is kept in a shared SparseBooleanArray.
 */
public class ExpandableTextView extends LinearLayout {
    private static final int MAX_COLLAPSED_LINES = 4;

    private final TextView mTvContent;
    private final TextView mTvToggle;
    private boolean mCollapsed = true;
    private boolean mRelayout;
    private SparseBooleanArray mCollapsedStatus;
    private int mPosition;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mTvContent = new TextView(context);
        mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTvContent.setTextColor(getResources().getColor(R.color.color_main_title));
        mTvContent.setLineSpacing(ScreenUtils.dp2px(3), 1f);
        addView(mTvContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mTvToggle = new TextView(context);
        mTvToggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams toggleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        toggleParams.topMargin = ScreenUtils.dp2px(4);
        addView(mTvToggle, toggleParams);
        mTvToggle.setVisibility(GONE);
        mTvToggle.setOnClickListener(v -> {
            mCollapsed = !mCollapsed;
            if (mCollapsedStatus != null) {
                mCollapsedStatus.put(mPosition, mCollapsed);
            }
            updateToggle();
            mRelayout = true;
            requestLayout();
        });
        changeSkin();
        updateToggle();
    }

    /**
     * Re-reads the theme colour for the toggle.
     */
    public void changeSkin() {
        mTvToggle.setTextColor(CommonUtil.buildThemeColor());
    }

    /**
     * @param collapsedStatus shared by all rows; a row never toggled is collapsed
     * @param position        the row whose state is read and written
     */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        mCollapsed = collapsedStatus == null || collapsedStatus.get(position, true);
        updateToggle();
        mRelayout = true;
        mTvContent.setText(text);
        requestLayout();
    }

    private void updateToggle() {
        mTvToggle.setText(mCollapsed ? "全文" : "收起");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // Measure the full text first to learn whether it needs the toggle at all.
        mTvToggle.setVisibility(GONE);
        mTvContent.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mTvContent.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (mCollapsed) {
            mTvContent.setMaxLines(MAX_COLLAPSED_LINES);
        }
        mTvToggle.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
