/*
 * hasLine decides each row both for the reserved space and for the drawing, so the two agree;
 * getItemOffsets leaves one pixel below each such row and onDraw fills that gap between the list's
 * side paddings.
 */
package com.prilevio.prilevio.common.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a one-pixel horizontal line in the given colour under every row. Header and footer rows
 * of a RecyclerWithHFAdapter get no line.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int HEIGHT = 1;

    private final Paint mPaint = new Paint();

    /**
     * @param colorRes colour resource of the line
     */
    public DividerItemDecoration(Context context, int colorRes) {
        mPaint.setColor(ContextCompat.getColor(context, colorRes));
        mPaint.setStyle(Paint.Style.FILL);
    }

    private boolean hasLine(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // No adapter, NO_POSITION or a position at or past the item count means no line.
        if (adapter == null || position == RecyclerView.NO_POSITION
                || position >= adapter.getItemCount()) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        // Compared by view type, so any adapter that returns these two values has those rows
        // skipped.
        return type != RecyclerWithHFAdapter.TYPE_HEADER && type != RecyclerWithHFAdapter.TYPE_FOOTER;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(parent, parent.getChildAdapterPosition(view)) ? HEIGHT : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Follows the row's translation so the line moves with it during animations; a row
            // with bottom 120, no margin and translationY 10.4 gets its line from 130 to 131.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + HEIGHT, mPaint);
        }
    }
}
