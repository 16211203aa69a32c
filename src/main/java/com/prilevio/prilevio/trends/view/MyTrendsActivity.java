/*
 * Lists trends entries with pull-to-refresh and load-more paging. onCreateView builds the list,
 * the adapter with a loading footer, the presenter, the swipe handling, a skin-change subscription
 * and the hidden empty view. setViewListener adds the scroll listener that asks for more pages,
 * and initDataForActivity requests the first page. The presenter answers through showTrendsList,
 * where isLoadMore decides between replacing the list (and toggling the empty view) and appending
 * to it. onPause releases video players, and onDestroy releases the presenter and the
 * subscription.
 */
package com.prilevio.prilevio.trends.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JzvdStd;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.RxBus;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.main.customview.LoadingFooterView;
import com.prilevio.prilevio.main.customview.LoadingRecyclerScrollListener;
import com.prilevio.prilevio.mine.view.ChangeSkinActivity;
import com.prilevio.prilevio.trends.adapter.TrendsAdapter;
import com.prilevio.prilevio.trends.bean.TrendsBean;
import com.prilevio.prilevio.trends.contract.MyTrendsContract;
import com.prilevio.prilevio.trends.presnter.MyTrendsPresenter;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyTrendsActivity extends BaseTitleActivity implements MyTrendsContract.View {

    private RecyclerView mRecycleView;
    private SwipeRefreshLayout mSwipeView;
    private LoadingFooterView mLoadingView;
    private MyTrendsContract.Presenter mPresenter;
    private CompositeSubscription mSubscription;
    private LinearLayoutManager mLayoutManager;
    private LoadingRecyclerScrollListener mScrollListener;
    private TrendsAdapter mAdapter;

    private View mViewEmpty;
    private ImageView mIvEmptyIcon;
    private TextView mTvEmptyDesc;
    private TextView mTvRetry;

    public static void openMyTrends(Activity activity) {
        activity.startActivity(new Intent(activity, MyTrendsActivity.class));
    }

    @Override
    protected Header onCreateHeader(RelativeLayout mContainer) {
        return new Header.Builder(this, mContainer)
                .setTitle(R.string.my_trends)
                .setBackIcon(R.drawable.header_back_icon, v -> finish())
                .build();
    }

    @Override
    protected View onCreateView() {
        View mFrame = View.inflate(this, R.layout.activity_my_trends, null);
        mSwipeView = mFrame.findViewById(R.id.swl_trends);
        mRecycleView = mFrame.findViewById(R.id.rcv_trends);
        mAdapter = new TrendsAdapter(this);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.setFunc(false, false);
        // buildFooterView also assigns mLoadingView, which showTrendsList and onPullUpLoading
        // dereference without a null check.
        mAdapter.addFooterView(buildFooterView());
        mLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(mLayoutManager);
        // initDataForActivity dereferences mPresenter without a null check, so it relies on this
        // assignment having happened first.
        mPresenter = new MyTrendsPresenter(this);
        initSwipe();
        initRx();
        initEmptyView(mFrame);
        return mFrame;
    }

    private void initEmptyView(View mFrame) {
        mViewEmpty = mFrame.findViewById(R.id.my_trends_view_empty);
        mIvEmptyIcon = mFrame.findViewById(R.id.iv_empty_icon);
        mTvEmptyDesc = mFrame.findViewById(R.id.tv_empty_desc);
        mTvRetry = mFrame.findViewById(R.id.tv_retry);
        // The empty view stays hidden until the first non-load-more result decides between the
        // list and the empty state.
        mViewEmpty.setVisibility(View.GONE);
    }

    private View buildFooterView() {
        mLoadingView = new LoadingFooterView(this);
        // Tapping the footer follows the same path as scrolling to the end.
        mLoadingView.setOnLoadingListener(() -> onPullUpLoading());
        return mLoadingView;
    }

    private void initSwipe() {
        mSwipeView.setRefreshing(false);
        mSwipeView.setColorSchemeColors(CommonUtil.buildThemeColor());
        mSwipeView.setProgressBackgroundColorSchemeResource(R.color.color_white);
        // A swipe re-requests the first page (isLoadMore false). The null check covers refreshes
        // after onDestroy has cleared the presenter.
        mSwipeView.setOnRefreshListener(() -> {
            if (mPresenter != null) {
                mPresenter.getMyTrendsList(false);
            }
        });
    }

    private void initRx() {
        mSubscription = new CompositeSubscription();
        // Only Intents whose action is CHANGE_SKIN pass the filter. onNext runs on the main thread
        // because it touches views. The subscription joins mSubscription so onDestroy can
        // unsubscribe it.
        Subscription subscription = RxBus.getInstance()
                .toObservable(Intent.class)
                .filter(intent -> {
                    return intent != null && TextUtils.equals(intent.getAction(), ChangeSkinActivity.CHANGE_SKIN);
                })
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
                    public void onNext(Intent intent) {
                        MyTrendsActivity.this.changeSkin();
                    }
                });
        mSubscription.add(subscription);
    }

    /**
     * Re-reads the theme color so the refresh spinner follows a skin change without recreating the
     * activity.
     */
    private void changeSkin() {
        if (mSwipeView != null) {
            mSwipeView.setColorSchemeColors(CommonUtil.buildThemeColor());
        }
    }

    @Override
    protected void setViewListener() {
        // The listener is kept in a field because showTrendsList closes or resets its paging
        // state. The cast holds because onCreateView set a LinearLayoutManager. This must run
        // before the first result arrives, or showTrendsList hits a null mScrollListener.
        mRecycleView.addOnScrollListener(mScrollListener = new LoadingRecyclerScrollListener(
                (LinearLayoutManager) mRecycleView.getLayoutManager()) {
            @Override
            protected void onLoadPullUp(int lastVisibleItem) {
                MyTrendsActivity.this.onPullUpLoading();
            }
        });
    }

    @Override
    protected void initDataForActivity() {
        mPresenter.getMyTrendsList(false);
    }

    /**
     * Starts the footer spinner and requests the next page; showTrendsList stops the spinner when
     * the result comes back.
     */
    private void onPullUpLoading() {
        if (mAdapter == null) {
            return;
        }
        mLoadingView.startLoading();
        if (mPresenter != null) {
            mPresenter.getMyTrendsList(true);
        }
    }

    @Override
    public void showTrendsList(List<TrendsBean> list, boolean isLoadMore) {
        boolean isEmpty = list == null || list.isEmpty();
        if (!isLoadMore) {
            showEmptyView(isEmpty);
        }
        mSwipeView.setRefreshing(false);
        mLoadingView.stopLoading();
        if (isEmpty) {
            mScrollListener.closeUpLoading();
        } else {
            mScrollListener.resetUpLoadStatus();
        }
        if (isLoadMore) {
            mAdapter.addListAtEnd(list);
        } else {
            mAdapter.replaceList(list);
        }
    }

    /**
     * The icon and text are the same for every call, and the retry button is always hidden.
     */
    private void showEmptyView(boolean isEmpty) {
        mViewEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mSwipeView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mIvEmptyIcon.setImageResource(R.drawable.icon_not_content);
        mTvEmptyDesc.setText(R.string.not_publish_desc);
        mTvRetry.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(MyTrendsContract.Presenter presenter) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // When the video player handles the back press itself (backPress returns true), the
        // activity stays open.
        if (JzvdStd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing all players on pause stops playback started from list items once the screen is
        // no longer in front.
        JzvdStd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing mPresenter makes the null-guarded refresh and paging paths do nothing after
        // destruction.
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }
}
