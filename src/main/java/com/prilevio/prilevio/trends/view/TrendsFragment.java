/*
 * Shows the public trends feed in a RecyclerView and hands each user action to a TrendsPresenter,
 * which answers through the TrendsContract.View methods below. onCreateView builds the adapter
 * with its loading footer, the presenter, the swipe refresh and an RxBus subscription.
 * setViewListener then adds the scroll listeners and row callbacks, and it has to run before the
 * first showTrendsList, which uses mScrollListener. Refresh and first load ask for position 0 and
 * replace the list, while pull-up asks for the page after the last item's id and appends it.
 * Camera, gallery, permission and activity results go back to the presenter, and onDestroyView
 * drops the presenter and the subscription.
 */
package com.prilevio.prilevio.trends.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JzvdStd;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleFragment;
import com.prilevio.prilevio.common.image.GalleryUtils;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.RxBus;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.main.customview.AutoVideoRecyclerScrollListener;
import com.prilevio.prilevio.main.customview.LoadingFooterView;
import com.prilevio.prilevio.main.customview.LoadingRecyclerScrollListener;
import com.prilevio.prilevio.mine.view.ChangeSkinActivity;
import com.prilevio.prilevio.trends.adapter.TrendsAdapter;
import com.prilevio.prilevio.trends.bean.TrendsBean;
import com.prilevio.prilevio.trends.contract.TrendsContract;
import com.prilevio.prilevio.trends.presnter.TrendsPresenter;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Trends tab: the public feed with pull-to-refresh and paging by the last item's id, upvote and
 * report on each row, and the publish entry in the header.
 */
public class TrendsFragment extends BaseTitleFragment implements TrendsContract.View {

    /**
     * At most this many pictures per post. Only the first video of a pick is published.
     */
    private static final int MAX_PICTURE_COUNT = 9;
    /**
     * The gallery is asked for at most this many videos per pick.
     */
    private static final int MAX_VIDEO_COUNT = 1;

    private SwipeRefreshLayout mSwipeView;
    private RecyclerView mRecycleView;
    private TrendsAdapter mAdapter;
    private LoadingFooterView mLoadingView;
    /**
     * Only setViewListener sets this, so showTrendsList relies on that having run before any page
     * arrives.
     */
    private LoadingRecyclerScrollListener mScrollListener;
    /**
     * Built in onCreateView and set to null in onDestroyView, which is why every use below checks
     * it first.
     */
    private TrendsContract.Presenter mPresenter;
    /**
     * Holds the RxBus subscription so that onDestroyView can end it with one call.
     */
    private CompositeSubscription mSubscription;

    @Override
    protected Header onCreateHeader(RelativeLayout container) {
        return new Header.Builder(getActivity(), container)
                .setTitle(R.string.tab_trends)
                .setRightText(R.string.publish, v -> {
                    // Publishing starts with the presenter's operate dialog; the tap is ignored
                    // once onDestroyView has dropped the presenter.
                    if (mPresenter != null) {
                        mPresenter.showOperateDialog();
                    }
                })
                .build();
    }

    @Override
    protected View onCreateView() {
        View view = View.inflate(getActivity(), R.layout.fragment_trends, null);
        mSwipeView = view.findViewById(R.id.swl_trends);
        mRecycleView = view.findViewById(R.id.rcv_trends);
        mAdapter = new TrendsAdapter(getActivity());
        mRecycleView.setAdapter(mAdapter);
        // The footer is counted in getItemCount, which onPullUpLoading has to subtract.
        mAdapter.addFooterView(buildFooterView());
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The presenter is created here with this fragment as its view; setPresenter ignores any
        // other, and onDestroyView releases this one.
        mPresenter = new TrendsPresenter(this);
        initSwipe();
        initRx();
        return view;
    }

    private View buildFooterView() {
        mLoadingView = new LoadingFooterView(getActivity());
        // Both the footer's own loading trigger and the scroll listener end in onPullUpLoading, so
        // a page request can come from either.
        mLoadingView.setOnLoadingListener(this::onPullUpLoading);
        return mLoadingView;
    }

    private void initSwipe() {
        // Starts idle; showTrendsList turns the spinner off again after every page.
        mSwipeView.setRefreshing(false);
        mSwipeView.setColorSchemeColors(CommonUtil.buildThemeColor());
        mSwipeView.setProgressBackgroundColorSchemeResource(R.color.color_white);
        // Position 0 asks for the first page, which replaces the list.
        mSwipeView.setOnRefreshListener(() -> {
            if (mPresenter != null) {
                mPresenter.getTrendsList(0, false);
            }
        });
    }

    private void initRx() {
        mSubscription = new CompositeSubscription();
        // Re-tints the refresh spinner when a "changeSkin" intent is posted on RxBus.
        Subscription subscription = RxBus.getInstance()
                .toObservable(Intent.class)
                .filter(intent -> intent != null && TextUtils.equals(intent.getAction(), ChangeSkinActivity.CHANGE_SKIN))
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
                        // observeOn(mainThread) above delivers this on the main thread, where
                        // changeSkin touches the SwipeRefreshLayout.
                        changeSkin();
                    }
                });
        // Added to mSubscription so that onDestroyView unsubscribes it and no later skin event
        // reaches this fragment.
        mSubscription.add(subscription);
    }

    private void changeSkin() {
        if (mSwipeView != null) {
            // The theme colour is read again on each event, so the spinner takes whatever skin was
            // just stored.
            mSwipeView.setColorSchemeColors(CommonUtil.buildThemeColor());
        }
    }

    @Override
    protected void setViewListener() {
        // The cast relies on the LinearLayoutManager set in onCreateView, so onCreateView must
        // have run first.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
        // Kept in mScrollListener so that showTrendsList can close or reopen pull-up loading after
        // each page.
        mRecycleView.addOnScrollListener(mScrollListener = new LoadingRecyclerScrollListener(layoutManager) {
            @Override
            protected void onLoadPullUp(int lastVisibleItem) {
                onPullUpLoading();
            }
        });
        mRecycleView.addOnScrollListener(new AutoVideoRecyclerScrollListener(layoutManager));

        // Report and upvote taps on a row go to the presenter unchanged, and they are dropped
        // after onDestroyView.
        mAdapter.setTrendsListener(new TrendsAdapter.OnTrendsListener() {
            @Override
            public void onReport(TrendsBean info, int type, String name) {
                if (mPresenter != null) {
                    mPresenter.onReport(info, type, name);
                }
            }

            @Override
            public void onFocus(TrendsBean info, int index) {
                if (mPresenter != null) {
                    mPresenter.focusTrends(info, index);
                }
            }
        });
    }

    @Override
    protected void initDataForActivity() {
        if (mPresenter != null) {
            // This is the same first-page request that a swipe refresh makes.
            mPresenter.getTrendsList(0, false);
        }
    }

    private void onPullUpLoading() {
        if (mAdapter == null) {
            return;
        }
        // Index of the last data item: the count less one, less the footer.
        int lastIndex = mAdapter.getItemCount() - 1;
        // With three data rows, no header and the footer, getItemCount is 4, so lastIndex is 4 - 1
        // - 1 = 2, the third row.
        if (mAdapter.hasHeader()) {
            lastIndex--;
        }
        if (mAdapter.hasFooter()) {
            lastIndex--;
        }
        TrendsBean bean = mAdapter.getItem(lastIndex);
        // With no last item there is nothing to page from.
        if (bean == null) {
            return;
        }
        // The footer shows loading only when a request is about to be made, and showTrendsList
        // stops it again.
        mLoadingView.startLoading();
        // The last shown item's id is the position the next page starts after.
        if (mPresenter != null) {
            mPresenter.getTrendsList(bean.getId(), true);
        }
    }

    @Override
    public void showTrendsList(List<TrendsBean> trendsList, boolean pullUp) {
        // Both indicators are turned off first, whichever kind of request this page answers.
        mSwipeView.setRefreshing(false);
        mLoadingView.stopLoading();
        // An empty or failed page stops pull-up loading until a non-empty page re-enables it.
        if (trendsList == null || trendsList.isEmpty()) {
            mScrollListener.closeUpLoading();
        } else {
            mScrollListener.resetUpLoadStatus();
        }
        // true appends after the current rows and false replaces them; only onPullUpLoading calls
        // getTrendsList with true.
        if (pullUp) {
            mAdapter.addListAtEnd(trendsList);
        } else {
            mAdapter.replaceList(trendsList);
        }
    }

    @Override
    public void updateTrends(TrendsBean trendsBean, int position) {
        // Only the row at position is replaced, and the rest of the list is not reloaded.
        mAdapter.updateTrends(trendsBean, position);
    }

    @Override
    public void takePhoto(int requestCode) {
        // The capture comes back through onActivityResult under the requestCode the presenter
        // chose.
        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), requestCode);
    }

    @Override
    public void choosePicture(int requestCode) {
        // The pick comes back through onActivityResult under the same requestCode.
        GalleryUtils.openGalleryPhoto(this, MAX_PICTURE_COUNT, requestCode);
    }

    @Override
    public void chooseVideo(int requestCode) {
        GalleryUtils.openGalleryVideo(this, MAX_VIDEO_COUNT, requestCode);
    }

    /**
     * Returns true when every permission is held. Otherwise it asks for them and returns false;
     * the answer reaches the presenter through onPermissionGranted / onPermissionDenied.
     */
    @Override
    public boolean checkPermissions(String... permission) {
        if (hasPermission(permission)) {
            return true;
        }
        requestPermissions(permission);
        return false;
    }

    @Override
    public void onPermissionGranted(List<String> grantedPermissions) {
        if (mPresenter != null) {
            mPresenter.onPermissionGranted(grantedPermissions);
        }
    }

    @Override
    public void onPermissionDenied(List<String> deniedPermissions) {
        if (mPresenter != null) {
            mPresenter.onPermissionDenied(deniedPermissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, then the presenter sees every result, including those of the camera
        // and gallery screens started above.
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The presenter is built in onCreateView, so the one passed here is ignored.
     */
    @Override
    public void setPresenter(TrendsContract.Presenter presenter) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every JZ video player, so a row video that was playing does not go on after the
        // tab is paused.
        JzvdStd.releaseAllVideos();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            // The presenter is told to clean up and is then dropped, so later taps and callbacks
            // in this fragment do nothing.
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        if (mSubscription != null) {
            // Ends the RxBus skin subscription. It is set to null so that a second call does not
            // repeat this.
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }
}
