/*
 * Drives video playback in a vertically scrolling RecyclerView from the visible item range of the
 * LinearLayoutManager given at construction. Once scrolling stops it asks AutoPlayUtils to play,
 * and while the list moves vertically it asks AutoPlayUtils to release videos.
 */
package com.prilevio.prilevio.main.customview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.prilevio.common.view.video.AutoPlayUtils;

public class AutoVideoRecyclerScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager mLayoutManager;

    public AutoVideoRecyclerScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only settling to idle triggers playback, so dragging and flinging never start a video.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            AutoPlayUtils.onScrollPlayVideo(recyclerView, mLayoutManager.findFirstVisibleItemPosition(), mLayoutManager.findLastVisibleItemPosition());
        }
    }

    /**
     * recyclerView 滑动监听,释放视频
     *
     * @param recyclerView
     * @param dx
     * @param dy
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Horizontal-only movement (dy == 0) is ignored.
        if (dy != 0) {
            if (mLayoutManager != null) {
                AutoPlayUtils.onScrollReleaseAllVideos(mLayoutManager.findFirstVisibleItemPosition(), mLayoutManager.findLastVisibleItemPosition(), 0.2f);
            }
        }
    }

}
