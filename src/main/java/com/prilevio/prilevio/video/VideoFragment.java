/*
 * Shows a video feed: a banner carousel as the list header, a paged list of NewsBean items, and a
 * loading footer. onCreateView builds the views and a VideoPresenter; initDataForActivity asks it
 * for banners and the first page, and results come back through showBanner and showVideoList.
 * Swipe refresh reloads from actiontime 0, while reaching the list end or the footer's loading
 * listener asks for the next page, using the last item's actiontime as the cursor. An RxBus
 * subscription recolours the refresh spinner on skin changes, and onDestroyView releases both the
 * presenter and that subscription.
 */
package com.prilevio.prilevio.video;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.DepthPageTransformer;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleFragment;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.RxBus;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.recyclerview.DividerItemDecoration;
import com.prilevio.prilevio.main.bean.BannerBean;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.customview.LoadingFooterView;
import com.prilevio.prilevio.main.customview.LoadingRecyclerScrollListener;
import com.prilevio.prilevio.main.view.CommonWeb2Activity;
import com.prilevio.prilevio.mine.view.ChangeSkinActivity;
import com.prilevio.prilevio.search.view.SearchActivity;
import com.prilevio.prilevio.video.adapter.BannerIndicator;
import com.prilevio.prilevio.video.adapter.BannerViewAdapter;
import com.prilevio.prilevio.video.adapter.VideoAdapter;
import com.prilevio.prilevio.video.contract.VideoContract;
import com.prilevio.prilevio.video.presenter.VideoPresenter;
import com.prilevio.prilevio.video.view.VideoInfoActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VideoFragment extends BaseTitleFragment implements VideoContract.View {

    private View mViewSearch;
    private RecyclerView mRecycleView;
    private Banner mBanner;
    private VideoAdapter mAdapter;
    private VideoContract.Presenter mPresenter;
    private LoadingFooterView mLoadingView;
    private LoadingRecyclerScrollListener mScrollListener;
    private SwipeRefreshLayout mSwipView;
    private CompositeSubscription mSubscription;

    @Override
    protected Header onCreateHeader(RelativeLayout rl_container) {
        return new Header.Builder(getActivity(), rl_container)
                .build();
    }

    @Override
    protected View onCreateView() {
        hideTitleHeader();
        View view = View.inflate(getActivity(), R.layout.fragment_video, null);
        this.mSwipView = view.findViewById(R.id.swl_video);
        this.mViewSearch = view.findViewById(R.id.video_search);
        mRecycleView = view.findViewById(R.id.rcv_video);
        mAdapter = new VideoAdapter(getActivity());
        mRecycleView.setAdapter(mAdapter);
        // The banner header and the loading footer take extra adapter positions, which
        // onPullUpLoading subtracts when it looks for the last data item.
        mAdapter.addHeaderView(buildHeaderView());
        mAdapter.addFooterView(buildFooterView());
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycleView.addItemDecoration(new DividerItemDecoration(getActivity(), R.color.guide_divider));
        // The presenter's callbacks touch mBanner, mSwipView and mLoadingView, so those views are
        // built before it is created.
        mPresenter = new VideoPresenter(this);
        initSwip();
        initRx();
        return view;
    }

    private void initSwip() {
        mSwipView.setRefreshing(false);
        mSwipView.setColorSchemeColors(CommonUtil.buildThemeColor());
        mSwipView.setProgressBackgroundColorSchemeResource(R.color.color_white);
        mSwipView.setOnRefreshListener(() -> {
            if (null != mPresenter) {
                // A null filter, actiontime 0 and false request a fresh first page, which
                // showVideoList then uses to replace the list instead of appending to it.
                mPresenter.getVideoList(null, 0, false);
            }
        });
    }

    private View buildHeaderView() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        View view = View.inflate(getActivity(), R.layout.view_banner, null);
        // Kept as a field because showBanner fills and starts it once the presenter returns banner
        // data.
        mBanner = view.findViewById(R.id.banner);
        //使用适配器
        mBanner.setAdapter(new BannerViewAdapter(getActivity()));
        mBanner.setIndicator(new BannerIndicator(getActivity()));
        mBanner.setPageTransformer(new DepthPageTransformer());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins go through dp2px so the spacing scales with screen density.
        params.topMargin = ScreenUtils.dp2px(20);
        params.bottomMargin = ScreenUtils.dp2px(16);
        layout.addView(view, params);
        return layout;
    }

    private View buildFooterView() {
        mLoadingView = new LoadingFooterView(getActivity());
        // The footer listener and the scroll listener both call onPullUpLoading, so either one
        // makes the same next-page request.
        mLoadingView.setOnLoadingListener(this::onPullUpLoading);
        return mLoadingView;
    }

    private void initRx() {
        mSubscription = new CompositeSubscription();
        // Only Intents whose action is CHANGE_SKIN pass the filter, and null intents are dropped
        // before getAction is read; results are observed on the main thread because changeSkin
        // touches a view.
        Subscription subscription = RxBus.getInstance().toObservable(Intent.class)
                .filter(intent -> null != intent && TextUtils.equals(intent.getAction(), ChangeSkinActivity.CHANGE_SKIN))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Intent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Intent o) {
                        changeSkin();
                    }
                });
        // Held in the composite so onDestroyView can cancel it together with the presenter.
        mSubscription.add(subscription);
    }

    private void changeSkin() {
        if (null != mSwipView) {
            // buildThemeColor is read again here so the spinner picks up the newly chosen theme
            // colour.
            mSwipView.setColorSchemeColors(CommonUtil.buildThemeColor());
        }
    }

    @Override
    protected void setViewListener() {
        mViewSearch.setOnClickListener(v -> SearchActivity.openSearchActivity(getActivity()));
        // The cast holds because onCreateView installed a LinearLayoutManager; the listener is
        // kept in mScrollListener so showVideoList can close or reopen up-loading.
        mRecycleView.addOnScrollListener(mScrollListener = new LoadingRecyclerScrollListener((LinearLayoutManager) mRecycleView.getLayoutManager()) {
            @Override
            protected void onLoadPullUp(int lastVisibleItem) {
                onPullUpLoading();
            }
        });

        mAdapter.setOnItemClickListener((parent, view, position, id) -> {
            NewsBean bean = mAdapter.getItem(position);
            // A null item is ignored, so no detail screen opens without an id.
            if (null == bean) {
                return;
            }
            VideoInfoActivity.openVideoInfo(getActivity(), bean.getId());
        });

    }

    private void onPullUpLoading() {
        if (null == mAdapter) {
            return;
        }
        // Converts the adapter count to the last data index: with header and footer and 12 adapter
        // items, lastIndex is 12 - 1 - 1 - 1 = 9, the tenth of ten data items.
        int lastIndex = mAdapter.getItemCount() - 1;
        if (mAdapter.hasHeader()) {
            lastIndex = lastIndex - 1;
        }
        if (mAdapter.hasFooter()) {
            lastIndex = lastIndex - 1;
        }
        NewsBean bean = mAdapter.getItem(lastIndex);
        // With no last item there is no cursor, so no request is made and the footer's spinner is
        // not started.
        if (null == bean) {
            return;
        }
        mLoadingView.startLoading();
        // The last item's actiontime is the paging cursor, and true marks the response to be
        // appended.
        long actiontime = bean.getActiontime();
        if (null != mPresenter) {
            mPresenter.getVideoList(null, actiontime, true);
        }
    }

    @Override
    protected void initDataForActivity() {
        if (null != mPresenter) {
            mPresenter.getBannerList();
            // Banners and the first page are requested together; each answer arrives through its
            // own callback.
            mPresenter.getVideoList(null, 0, false);
        }
    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {

    }

    @Override
    public void showBanner(List<BannerBean> bannerList) {
        if (null == bannerList || bannerList.isEmpty()) {
            return;
        }
        // images keeps the same order as bannerList, so the click position below indexes
        // bannerList directly.
        final List<String> images = new ArrayList<>();
        for (BannerBean bannerBean : bannerList) {
            images.add(bannerBean.getImage());
        }
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object o, int position) {
                BannerBean bannerBean = bannerList.get(position);
                CommonWeb2Activity.openWeb(getActivity(), bannerBean.getUrl());
            }
        });
        mBanner.setDatas(images);
        mBanner.start();
    }

    @Override
    public void showVideoList(List<NewsBean> commonList, boolean isUpLoading) {
        // Both spinners are stopped on every response, whether it came from a refresh or a page
        // load.
        mSwipView.setRefreshing(false);
        mLoadingView.stopLoading();
        // An empty or null response closes up-loading so scrolling stops asking for more; any
        // non-empty page reopens it.
        if (null == commonList || commonList.isEmpty()) {
            mScrollListener.closeUpLoading();
        } else {
            mScrollListener.resetUpLoadStatus();
        }
        if (isUpLoading) {
            mAdapter.addListAtEnd(commonList);
        } else {
            mAdapter.replaceList(commonList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is destroyed and nulled so the null checks in the refresh and load paths
        // skip it after the view is gone.
        if (null != mPresenter) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        if (null != mSubscription) {
            // Unsubscribing stops skin events from reaching this fragment's views after they are
            // destroyed.
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }
}
