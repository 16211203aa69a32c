/*
 * Builds a fixed-height white settings row in code: a label that takes all free width, a smaller
 * grey text, and a drawn chevron, in that order from start to end. Builder stores the texts, the
 * arrow visibility and the click listener, and build() creates a fresh row from them. The builder
 * keeps a reference to the row it built last, so setters called later also update that row on
 * screen; rows from earlier build() calls are no longer reached.
 */
package com.prilevio.prilevio.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.ScreenUtils;

/**
 * Settings row: label at the start, optional text at the end and a right arrow.
 */
public class ItemLineArrow extends LinearLayout {
    private final TextView mTvStart;
    private final TextView mTvEnd;
    private final View mArrow;

    /**
     * Private, so rows are created only through Builder.build(); the row sets its own LayoutParams
     * of full width and 50 dp height.
     */
    private ItemLineArrow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.color_white));
        int padding = ScreenUtils.dp2px(16);
        setPadding(padding, 0, padding, 0);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dp2px(50)));

        mTvStart = new TextView(context);
        mTvStart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTvStart.setTextColor(getResources().getColor(R.color.color_main_title));
        mTvStart.setSingleLine(true);
        // Width 0 with weight 1 gives the label whatever width the end text and arrow leave, so a
        // long label is cut to one line rather than pushing them out.
        addView(mTvStart, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mTvEnd = new TextView(context);
        mTvEnd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvEnd.setTextColor(getResources().getColor(R.color.color_subtitle));
        mTvEnd.setSingleLine(true);
        addView(mTvEnd, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mArrow = new ArrowView(context);
        LayoutParams arrowParams = new LayoutParams(ScreenUtils.dp2px(8), ScreenUtils.dp2px(14));
        arrowParams.leftMargin = ScreenUtils.dp2px(8);
        addView(mArrow, arrowParams);
    }

    public static class Builder {
        private final Context mContext;
        private String mStartContent;
        private String mEndContent;
        private boolean mArrowVisible = true;
        private OnClickListener mListener;
        /**
         * Last row built, or null before build(); each setter writes through to it when it is set.
         */
        private ItemLineArrow mView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setStartContent(String content) {
            mStartContent = content;
            if (mView != null) {
                // Null and empty both show as an empty label, the same as in build().
                mView.mTvStart.setText(TextUtils.isEmpty(content) ? "" : content);
            }
            return this;
        }

        /**
         * May be called after build(); the built row then shows the new text.
         */
        public Builder setEndContent(String content) {
            mEndContent = content;
            if (mView != null) {
                mView.mTvEnd.setText(TextUtils.isEmpty(content) ? "" : content);
            }
            return this;
        }

        public Builder setArrowVisible(boolean visible) {
            mArrowVisible = visible;
            if (mView != null) {
                // GONE rather than INVISIBLE, so the arrow and its 8 dp left margin take no space
                // and the end text moves to the edge.
                mView.mArrow.setVisibility(visible ? VISIBLE : GONE);
            }
            return this;
        }

        public Builder setOnItemClickListener(OnClickListener listener) {
            mListener = listener;
            if (mView != null) {
                mView.setOnClickListener(listener);
            }
            return this;
        }

        public View build() {
            // Each call makes a new row and replaces mView, so only the newest row follows later
            // setter calls.
            mView = new ItemLineArrow(mContext);
            mView.mTvStart.setText(TextUtils.isEmpty(mStartContent) ? "" : mStartContent);
            mView.mTvEnd.setText(TextUtils.isEmpty(mEndContent) ? "" : mEndContent);
            mView.mArrow.setVisibility(mArrowVisible ? VISIBLE : GONE);
            if (mListener != null) {
                mView.setOnClickListener(mListener);
            }
            return mView;
        }
    }

    /**
     * A thin grey chevron pointing right.
     */
    private static class ArrowView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        ArrowView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ScreenUtils.dp2px(1.5f));
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(context.getResources().getColor(R.color.color_subtitle));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Inset by the stroke width so the round caps stay inside the view; with a 16 by 28 px
            // view and a 3 px stroke the path runs (3,3) to (13,14) to (3,25).
            float inset = mPaint.getStrokeWidth();
            mPath.reset();
            mPath.moveTo(inset, inset);
            mPath.lineTo(getWidth() - inset, getHeight() / 2f);
            mPath.lineTo(inset, getHeight() - inset);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
