package com.prilevio.prilevio.common.view.recyclerview;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Pins the last sticky row that has scrolled past the top of the list. A row is sticky when its
 * item view's tag is Boolean.TRUE (set by the adapter on bind); the view types of such rows are
 * remembered, so sticky rows that are no longer on screen are found by their type. The next sticky
 * row pushes the pinned one up as it arrives.
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    private final Set<Integer> mStickyTypes = new HashSet<>();

    /**
     * Holder drawn at the top, and the adapter position it was bound to.
     */
    private RecyclerView.ViewHolder mStickyHolder;
    private int mStickyPosition = RecyclerView.NO_POSITION;

    /**
     * Any change of the adapter's data may move rows, so the pinned row is bound again.
     */
    private RecyclerView.Adapter mAdapter;
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            clearCacheStickPosition();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            clearCacheStickPosition();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            clearCacheStickPosition();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            clearCacheStickPosition();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            clearCacheStickPosition();
        }
    };

    /**
     * Drops the cached pinned row, so the next draw binds it afresh.
     */
    public void clearCacheStickPosition() {
        mStickyHolder = null;
        mStickyPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != mAdapter) {
            if (mAdapter != null) {
                mAdapter.unregisterAdapterDataObserver(mObserver);
            }
            mAdapter = adapter;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(mObserver);
            }
            clearCacheStickPosition();
        }
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (Boolean.TRUE.equals(child.getTag())) {
                mStickyTypes.add(parent.getChildViewHolder(child).getItemViewType());
            }
        }
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int stickyPosition = RecyclerView.NO_POSITION;
        for (int p = Math.min(firstPosition, adapter.getItemCount() - 1); p >= 0; p--) {
            if (mStickyTypes.contains(adapter.getItemViewType(p))) {
                stickyPosition = p;
                break;
            }
        }
        // Nothing to pin until a sticky row reaches the top edge.
        if (stickyPosition == RecyclerView.NO_POSITION
                || (stickyPosition == firstPosition && first.getTop() >= parent.getPaddingTop())) {
            return;
        }
        View sticky = bindSticky(parent, adapter, stickyPosition);
        int top = parent.getPaddingTop();
        // The next sticky row on screen pushes the pinned one up.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > stickyPosition && Boolean.TRUE.equals(child.getTag())) {
                top = Math.min(top, child.getTop() - sticky.getHeight());
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), top);
        sticky.draw(c);
        c.restore();
    }

    @SuppressWarnings("unchecked")
    private View bindSticky(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        int type = adapter.getItemViewType(position);
        if (mStickyHolder == null || mStickyHolder.getItemViewType() != type) {
            mStickyHolder = adapter.createViewHolder(parent, type);
            mStickyPosition = RecyclerView.NO_POSITION;
        }
        if (mStickyPosition != position) {
            adapter.bindViewHolder(mStickyHolder, position);
            mStickyPosition = position;
        }
        View view = mStickyHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
