package com.prilevio.prilevio.main.customview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pull-up loading: when the user scrolls down to the last row, onLoadPullUp fires once. It stays
 * quiet until resetUpLoadStatus (the page came back, more may follow); closeUpLoading keeps it
 * quiet until the next reset (no more pages).
 */
public abstract class LoadingRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager mLayoutManager;
    private boolean mLoading;
    private boolean mClosed;

    public LoadingRecyclerScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only a user scroll towards the end counts; layout passes report dy == 0.
        if (dy <= 0 || mLoading || mClosed || mLayoutManager == null) {
            return;
        }
        int itemCount = mLayoutManager.getItemCount();
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();
        if (itemCount > 0 && lastVisible >= itemCount - 1) {
            mLoading = true;
            onLoadPullUp(lastVisible);
        }
    }

    /**
     * @param lastVisibleItem adapter position of the last visible row
     */
    protected abstract void onLoadPullUp(int lastVisibleItem);

    public void resetUpLoadStatus() {
        mLoading = false;
        mClosed = false;
    }

    public void closeUpLoading() {
        mLoading = false;
        mClosed = true;
    }
}
