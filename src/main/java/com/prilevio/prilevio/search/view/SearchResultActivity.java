/*
 * Lists the news and video results for one search word passed in through the launching intent.
 * Results come from SearchNetManager in pages of 15, with mStartPosition as the cursor. The first
 * load and a retry replace the whole list, while pull-up loads append to it. Pull-up can be
 * triggered from either the footer view or the scroll listener, and both call onPullUpLoading. It
 * takes the action time from one of the listed items as the next cursor. A full-screen empty or
 * network-error view covers the list only when a non-pull-up load returns nothing.
 */
package com.prilevio.prilevio.search.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.common.view.recyclerview.BaseViewHolder;
import com.prilevio.prilevio.common.view.recyclerview.DividerItemDecoration;
import com.prilevio.prilevio.common.view.recyclerview.RecyclerWithHFAdapter;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.customview.LoadingFooterView;
import com.prilevio.prilevio.main.customview.LoadingRecyclerScrollListener;
import com.prilevio.prilevio.main.view.NewsDetailActivity;
import com.prilevio.prilevio.manager.net.SearchNetManager;
import com.prilevio.prilevio.video.view.VideoInfoActivity;

import java.util.List;

public class SearchResultActivity extends BaseTitleActivity {
    /**
     * Intent extra key written by openSearchResultActivity and read in initDataFromFront.
     */
    public static final String SEARCH_WORD = "searchWord";
    private RecyclerView mRecyclerView;
    private String mSearchWord;
    private SearchResultAdapter mAdapter;
    /**
     * Starts at 0 for the first page; each pull-up overwrites it with an item's action time, and a
     * retry reuses whatever value it last held.
     */
    private long mStartPosition = 0;
    private LoadingFooterView mLoadingView;
    /**
     * Kept so showSearchList can close or reopen pull-up loading after each response.
     */
    private LoadingRecyclerScrollListener mScrollListener;
    private View mViewEmpty;
    private ImageView mIvEmptyIcon;
    private TextView mTvEmptyDesc;
    private TextView mTvRetry;

    public static void openSearchResultActivity(Context context, String word) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra(SEARCH_WORD, word);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerContainer) {
        Header.Builder builder = new Header.Builder(this, headerContainer);
        builder.setBackIcon(R.drawable.header_back_icon, v -> finish());
        builder.setTitle(R.string.search_result);
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        // The FrameLayout stacks the list and the empty view at full size, and showEmptyView makes
        // exactly one of them visible.
        FrameLayout flRoot = new FrameLayout(this);
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.color.guide_divider));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchResultAdapter(this);
        // The footer is attached before the adapter is set, and its own loading callback leads to
        // the same onPullUpLoading as the scroll listener.
        mAdapter.addFooterView(buildFooterView());
        mRecyclerView.setAdapter(mAdapter);

        flRoot.addView(mRecyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT));
        mViewEmpty = View.inflate(this, R.layout.view_not_net, null);
        mIvEmptyIcon = mViewEmpty.findViewById(R.id.iv_empty_icon);
        mTvEmptyDesc = mViewEmpty.findViewById(R.id.tv_empty_desc);
        mTvRetry = mViewEmpty.findViewById(R.id.tv_retry);
        // Hidden until a first-page load comes back empty or fails.
        mViewEmpty.setVisibility(View.GONE);
        flRoot.addView(mViewEmpty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT));
        return flRoot;

    }

    private View buildFooterView() {
        mLoadingView = new LoadingFooterView(this);
        mLoadingView.setOnLoadingListener(() -> onPullUpLoading());
        return mLoadingView;
    }

    @Override
    protected void setViewListener() {
        // The cast depends on the LinearLayoutManager installed in onCreateView, so this must run
        // after onCreateView; the assignment keeps the listener for showSearchList.
        mRecyclerView.addOnScrollListener(mScrollListener = new LoadingRecyclerScrollListener((LinearLayoutManager) mRecyclerView.getLayoutManager()) {
            @Override
            protected void onLoadPullUp(int position) {
                onPullUpLoading();
            }
        });
        mAdapter.setOnItemClickListener((parent, view, position, id) -> {
            NewsBean bean = mAdapter.getItem(position);
            if (bean == null) return;
            // Type 3 items open the video screen; every other type opens the news detail screen.
            if (bean.getType() == 3) {
                VideoInfoActivity.openVideoInfo(this, bean.getId());
            } else {
                NewsDetailActivity.openNewsDetail(SearchResultActivity.this, bean.getId());
            }
        });
        // Retry reloads as a first-page request, so the result replaces the list and drives the
        // empty view again.
        mTvRetry.setOnClickListener(e -> getSearchResult(false));
    }

    @Override
    protected void initDataFromFront(Intent intent) {
        super.initDataFromFront(intent);
        // Without an intent or extra, mSearchWord stays null and is sent as is.
        if (intent != null) {
            mSearchWord = intent.getStringExtra(SEARCH_WORD);
        }
    }

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        getSearchResult(false);
    }


    private void onPullUpLoading() {
        if (mAdapter == null) return;
        // Derives an item index from the adapter count by removing one, then one more each for a
        // header and a footer; for example, 12 items with only a footer give index 10.
        int itemCount = mAdapter.getItemCount() - 1;
        if (mAdapter.hasHeader()) {
            itemCount--;
        }
        if (mAdapter.hasFooter()) {
            itemCount--;
        }
        NewsBean newsBean = mAdapter.getItem(itemCount);
        // With no item at that index, nothing is requested and the footer does not start loading.
        if (newsBean == null) return;
        mLoadingView.startLoading();
        mStartPosition = newsBean.getActiontime();
        getSearchResult(true);
    }

    private void getSearchResult(final boolean isPullUp) {
        // Requests 15 results per page starting from the current cursor.
        SearchNetManager.getInstance().getSearchList(mSearchWord, mStartPosition, 15, new HttpResponseCallback<List<NewsBean>>() {
            @Override
            public void onResponse(List<NewsBean> newsBeen) {
                showSearchList(newsBeen, isPullUp, false);
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable ex) {
                showSearchList(null, isPullUp, true);
            }
        });
    }

    private void showSearchList(List<NewsBean> newsBeen, boolean isPullUp, boolean isNetError) {
        // The footer's loading state is cleared on every response, success or failure.
        mLoadingView.stopLoading();
        boolean listEmpty = newsBeen == null || newsBeen.isEmpty();
        // Only first-page loads switch the empty view, so a pull-up that returns nothing leaves
        // the existing list on screen.
        if (!isPullUp) {
            showEmptyView(listEmpty, isNetError);
        }
        if (listEmpty) {
            // An empty page stops further pull-up requests, and a non-empty page re-enables them.
            mScrollListener.closeUpLoading();
            if (!isPullUp) {
                // On an empty first page the footer is hidden too, because there is nothing below
                // it to load.
                mLoadingView.setVisibility(View.GONE);
            }

        } else {
            mScrollListener.resetUpLoadStatus();
            if (!isPullUp) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }
        if (isPullUp) {
            mAdapter.addListAtEnd(newsBeen);
        } else {
            mAdapter.replaceList(newsBeen);
        }
    }

    private void showEmptyView(boolean show, boolean isError) {
        // The list and the empty view are toggled together so they never show at the same time.
        mViewEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        // The icon and text are chosen even when the view is hidden; the retry button appears only
        // for network errors.
        if (isError) {
            mIvEmptyIcon.setImageResource(R.drawable.icon_not_net);
            mTvEmptyDesc.setText(R.string.not_net_desc);
            mTvRetry.setVisibility(View.VISIBLE);
        } else {
            mIvEmptyIcon.setImageResource(R.drawable.icon_not_content);
            mTvEmptyDesc.setText(R.string.not_content_desc);
            mTvRetry.setVisibility(View.GONE);
        }
    }


    private class SearchResultAdapter extends RecyclerWithHFAdapter<NewsBean> {
        private ImageRequestConfig mConfig;

        public SearchResultAdapter(Context context) {
            super(context);
            // The same small placeholder is used both while an image loads and when it fails.
            mConfig = new ImageRequestConfig.Builder()
                    .showImageError(R.drawable.icon_small_place_holder)
                    .showImagePlaceHolder(R.drawable.icon_small_place_holder)
                    .build();
        }

        @Override
        protected void onBindHolder(BaseViewHolder holder, int position, int adapterPosition) {
            TextView tvTitle = (TextView) holder.findViewById(R.id.tv_compose_title);
            ShapeImageView ivNews = (ShapeImageView) holder.findViewById(R.id.iv_compose_news);
            TextView tvReadCount = (TextView) holder.findViewById(R.id.tv_compose_news_read_count);

            NewsBean bean = getItem(position);
            // A null item leaves the recycled row showing its previous contents.
            if (null == bean) return;
            tvTitle.setText(bean.getTitle());
            ZCImageLoader.getInstance().display(ivNews, bean.getThumbnail(), mConfig);
            // Shows the recommend count followed by a fixed Chinese suffix.
            tvReadCount.setText(bean.getRecommend() + "人浏览");
        }

        @Override
        protected int onCreateViewById(int viewType) {
            return R.layout.item_compose_news_view;
        }
    }
}
