/*
 * Lays out clickable LabelView tags left to right and wraps to a new line when the next tag would
 * not fit. setLabels replaces all tags and records their text. onMeasure and onLayout use the same
 * 10dp gap between tags and between lines to decide where lines break. Each tag's click goes to
 * the single OnLabelClickListener with its text and index.
 */
package com.prilevio.prilevio.main.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevio.prilevio.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 标签布局
 */

public class LabelViewGroup extends ViewGroup {


    private Context mContext;

    private int mLineMargin;
    private int mLabelMargin;
    private int mLabelHeight;
    private int mLabelWidth;

    private OnLabelClickListener mLabelClickListener;
    private ArrayList<Object> mLabels;

    public LabelViewGroup(Context context) {
        this(context, null);
    }

    public LabelViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLabelHeight = LayoutParams.WRAP_CONTENT;
        mLabelWidth = LayoutParams.WRAP_CONTENT;
        mLabels = new ArrayList<>();
        mContext = context;
        mLineMargin = ScreenUtils.dp2px(10);
        mLabelMargin = ScreenUtils.dp2px(10);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //多行模式
        measureMultiLine(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 多行模式 Measure
     */
    private void measureMultiLine(int widthMeasureSpec, int heightMeasureSpec) {

        // width collects the widest line and height the finished lines plus line gaps, while
        // lineWidth and lineHeight track the line being filled.
        final int childCount = getChildCount();
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A child that does not fit after what is already on the line starts a new line; the
            // finished line's height and one line gap are added.
            if (lineWidth + child.getMeasuredWidth() > maxWidth) {
                width = Math.max(width, lineWidth);

                lineWidth = 0;
                height += mLineMargin + lineHeight;
                lineHeight = 0;
            }
            lineWidth += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            // The tag gap is added only between tags, and the line closes early if even the gap
            // overflows. Example: with maxWidth 300, three 100px tags give 100+10+100+10=220, then
            // the third wraps alone, so the content width is 220, trailing gap included.
            if (i != childCount - 1) {
                if (lineWidth + mLabelMargin > maxWidth) {
                    width = Math.max(width, lineWidth);
                    lineWidth = 0;
                    height += mLineMargin + lineHeight;
                    lineHeight = 0;
                } else {
                    lineWidth += mLabelMargin;
                }
            }
        }
        // The last line is never closed inside the loop, so its width and height are folded in
        // here.
        width = Math.max(width, lineWidth);
        height += lineHeight;

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        width = measureSize(widthMeasureSpec, width);
        height = measureSize(heightMeasureSpec, height);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY returns the parent's size, AT_MOST the smaller of content and limit, and UNSPECIFIED
     * the content size; resolveSizeAndState then applies the minimum and the spec again.
     */
    private int measureSize(int measureSpec, int contentSize) {
        int size;
        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            size = contentSize;
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(contentSize, specSize);
            }
        }
        //noinspection ResourceType
        return resolveSizeAndState(Math.max(size, getSuggestedMinimumWidth()), measureSpec, 0);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int lineWidth = getPaddingLeft();
        int lineHeight = getPaddingTop();
        int maxWidth = right - left;
        int maxHeight = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View v = getChildAt(i);

            // A tag stays on the current line only if its left edge, its width and the right
            // padding all fit within the view's full width; otherwise it starts a new line below
            // the tallest tag of the previous line.
            if (maxWidth < (lineWidth + v.getMeasuredWidth() + getPaddingRight())) {
                lineWidth = getPaddingLeft();
                lineHeight += maxHeight + mLineMargin;
                maxHeight = 0;
            }

            v.layout(lineWidth, lineHeight,
                    lineWidth + v.getMeasuredWidth(), lineHeight + v.getMeasuredHeight());

            lineWidth += v.getMeasuredWidth() + mLabelMargin;
            maxHeight = Math.max(maxHeight, v.getMeasuredHeight());
        }
    }

    /**
     * 设置标签
     */
    public void setLabels(List<String> labels) {
        removeAllViews();
        // Clearing both the child views and the recorded text makes every call a full replacement;
        // a null list leaves the group empty.
        mLabels.clear();
        if (null != labels) {
            mLabels.addAll(labels);
            int size = labels.size();
            for (int i = 0; i < size; i++) {
                addLabel(labels.get(i), i);
            }
        }
    }

    public void setLabels(String[] labels) {
        removeAllViews();
        mLabels.clear();
        if (null != labels) {
            for (int i = 0; i < labels.length; i++) {
                mLabels.add(labels[i]);
                addLabel(labels[i], i);
            }
        }
    }

    /***
     * 添加标签
     * @param label
     * @param i
     */
    private void addLabel(String label, int i) {
        LabelView labelView = new LabelView(mContext);
        labelView.setText(label);
        // The lambda captures this tag's text and index, so the listener receives the position in
        // the list passed to setLabels. The listener is read at click time, so it can be set
        // before or after the labels.
        labelView.setOnClickListener(view -> {
            if (null != mLabelClickListener) {
                mLabelClickListener.onLabelClick((TextView) view, label, i);
            }
        });
        addView(labelView);
    }

    /**
     * 标签点击监听
     * @param listener
     */
    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mLabelClickListener = listener;
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, String data, int position);
    }
}
