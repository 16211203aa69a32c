/*
 * Shows the topic overview: the first item of a page appears as a large image header and the rest
 * as a scrolling list, with pull-to-refresh at the top and paged loading at the bottom.
 * onCreateView builds the views, the adapter and the TopicPresenter, and subscribes to skin-change
 * events. setViewListener adds click and scroll handling, and initDataForActivity asks for the
 * first page. The presenter answers through showTopicList, which either replaces the header and
 * list or appends a page. onDestroyView releases the presenter and the event subscription.
 */
package com.prilevio.prilevio.topic.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleFragment;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.RxBus;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.customview.LoadingFooterView;
import com.prilevio.prilevio.main.customview.LoadingRecyclerScrollListener;
import com.prilevio.prilevio.mine.view.ChangeSkinActivity;
import com.prilevio.prilevio.search.view.SearchActivity;
import com.prilevio.prilevio.topic.adapter.TopicAdapter;
import com.prilevio.prilevio.topic.contract.TopicContract;
import com.prilevio.prilevio.topic.presenter.TopicPresenter;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TopicFragment extends BaseTitleFragment implements TopicContract.View {
    private SwipeRefreshLayout mSwipeView;
    private TopicAdapter mAdapter;

    private TopicContract.Presenter mPresenter;
    private LoadingRecyclerScrollListener mScrollListener;

    private LoadingFooterView mLoadingView;

    private RecyclerView mRecycleView;

    private ShapeImageView mTopicView;

    private View mViewSearch;

    // 第一个专题
    private NewsBean mFristTopic;

    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
            .showImageError(R.drawable.icon_small_place_holder)
            .showImagePlaceHolder(R.drawable.icon_small_place_holder)
            .build();


    /**
     * Holds the skin-change subscription so that onDestroyView can end it.
     */
    private CompositeSubscription mSubscription;

    /**
     * Empty because the fragment creates its own TopicPresenter in onCreateView.
     */
    @Override
    public void setPresenter(TopicContract.Presenter presenter) {
    }


    @Override
    protected Header onCreateHeader(RelativeLayout headView) {
        return new Header.Builder(getActivity(), headView)
                .build();
    }

    @Override
    protected View onCreateView() {
        //隐藏顶部标题头
        hideTitleHeader();
        View contentView = View.inflate(getActivity(), R.layout.fragment_topic, null);

        mSwipeView = (SwipeRefreshLayout) contentView
                .findViewById(R.id.swl_topic);

        mViewSearch = contentView.findViewById(R.id.topic_search);
        mRecycleView = (RecyclerView) contentView
                .findViewById(R.id.rcv_topic);

        //设置Adapter
        mRecycleView.setAdapter(mAdapter = new TopicAdapter(getActivity()));

        //为RecyclerView添加头部和底部
        mAdapter.addHeaderView(buildHeaderView());
        // The footer also serves as the loading indicator for the next page, and its listener can
        // start that load itself.
        mAdapter.addFooterView(buildFooterView());

        //设置layoutManager
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mPresenter = new TopicPresenter(this);

        initSwipe();
        initRx();

        return contentView;
    }

    /**
     * 构建头部view
     */
    private View buildHeaderView() {
        // The header is a vertical LinearLayout that holds only the first topic's image, 320dp
        // high, with 20dp above it and 16dp below it.
        LinearLayout mHeaderView = new LinearLayout(getActivity());
        mHeaderView.setOrientation(LinearLayout.VERTICAL);

        mTopicView = new ShapeImageView(getActivity());
        mTopicView.changeShapeType(ShapeImageView.SHAPE_ROUND_CROP);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.dp2px(320f));

        params.topMargin = ScreenUtils.dp2px(20f);
        params.bottomMargin = ScreenUtils.dp2px(16f);

        mHeaderView.addView(mTopicView, params);
        return mHeaderView;
    }

    /**
     * 构建底部view
     */
    private View buildFooterView() {
        mLoadingView = new LoadingFooterView(getActivity());
        mLoadingView.setOnLoadingListener(() -> onPullUpLoading());
        return mLoadingView;
    }

    private void initSwipe() {
        mSwipeView.setRefreshing(false);
        mSwipeView.setColorSchemeColors(CommonUtil.buildThemeColor());
        mSwipeView.setProgressBackgroundColorSchemeResource(R.color.color_white);
        // A refresh asks for the first page by passing 0 as the cursor and false for pullUp, so
        // the result replaces the list.
        mSwipeView.setOnRefreshListener(() -> {
            if (mPresenter != null) {
                mPresenter.getTopicList(0, false);
            }
        });
    }

    private void initRx() {
        // Skin changes arrive as Intents on RxBus. Only those with the CHANGE_SKIN action pass the
        // filter, and they are delivered on the main thread, where changeSkin recolours the
        // refresh spinner.
        mSubscription = new CompositeSubscription();
        //接收换肤事件，并刷新主题色
        Subscription subscribe = RxBus.getInstance()
                .toObservable(Intent.class)
                .filter(info -> info != null && TextUtils.equals(info.getAction(), ChangeSkinActivity.CHANGE_SKIN))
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
                        changeSkin();
                    }
                });
        mSubscription.add(subscribe);
    }

    private void changeSkin() {
        if (mSwipeView != null) {
            mSwipeView.setColorSchemeColors(CommonUtil.buildThemeColor());
        }
    }

    @Override
    protected void setViewListener() {

        // mFristTopic stays null until a refresh returns a non-empty page, and the header click
        // passes it as it is.
        mTopicView.setOnClickListener(v -> {
            TopicListActivity.openTopicListActivity(getActivity(), mFristTopic);
        });

        mViewSearch.setOnClickListener(v -> {
            SearchActivity.openSearchActivity(getActivity());
        });

        //添加上拉加载的滚动监听
        mRecycleView.addOnScrollListener(mScrollListener =
                new LoadingRecyclerScrollListener((LinearLayoutManager) mRecycleView.getLayoutManager()) {
                    // Both scrolling near the end and tapping the footer lead to onPullUpLoading.
                    // showTopicList later resets or closes this listener, depending on whether any
                    // items came back.
                    @Override
                    protected void onLoadPullUp(int itemCount) {
                        onPullUpLoading();
                    }
                });

        //设置监听
        mAdapter.setOnItemClickListener((adapter, view, position, id) -> {
            NewsBean bean = mAdapter.getItem(position);
            if (bean == null) {
                return;
            }
            TopicListActivity.openTopicListActivity(getActivity(), bean);
        });

    }

    @Override
    protected void initDataForActivity() {
        ZCImageLoader.getInstance().display(mTopicView, "", mConfig);
        // The first page is requested with cursor 0, just as a refresh does.
        mPresenter.getTopicList(0, false);
    }

    private void onPullUpLoading() {
        if (mAdapter == null) {
            return;
        }
        // Finds the last data item by removing the header and footer from the adapter count. With
        // both present and a count of 12, this gives 12 - 1 - 1 - 1 = 9.
        int lastIndex = mAdapter.getItemCount() - 1;
        if (mAdapter.hasHeader()) {
            //有头部，数量减1
            lastIndex--;
        }
        if (mAdapter.hasFooter()) {
            //有底部，数量减1
            lastIndex--;
        }

        NewsBean bean = mAdapter.getItem(lastIndex);
        // A null item stops here, before the footer starts spinning, so no request is sent.
        if (bean == null) {
            return;
        }
        //开始加载
        mLoadingView.startLoading();
        // The action time of the last shown item is the cursor for the next page.
        long actionTime = bean.getActiontime();
        if (mPresenter != null) {
            mPresenter.getTopicList(actionTime, true);
        }
    }

    @Override
    public void showTopicList(List<NewsBean> response, boolean pullUp) {
        mSwipeView.setRefreshing(false);
        mLoadingView.stopLoading();
        List<NewsBean> result = null;

        NewsBean topic = null;
        // A null or empty page, which is what the presenter sends when a pull-up fails, closes
        // further pull-up loading, and any items re-enable it. This relies on setViewListener
        // having created mScrollListener before the first result arrives.
        if (response != null && !response.isEmpty()) {
            mScrollListener.resetUpLoadStatus();
            topic = response.get(0);
            // subList is a view of the response that skips the first item, which becomes the
            // header. For a page of 15, this leaves 14 rows.
            result = response.subList(1, response.size());
        } else {
            mScrollListener.closeUpLoading();
        }
        // A pull-up appends the whole response. A refresh puts its first item in the header and
        // replaces the list with the rest.
        if (pullUp) {
            mAdapter.addListAtEnd(response);
        } else {
            mFristTopic = topic;
            ZCImageLoader.getInstance().display(mTopicView, topic == null ? "" :
                    CommonUtil.buildThumbnail(topic.getThumbnail(), 0, 480), mConfig);
            mAdapter.replaceList(result);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the presenter clears its view, so a request that is still pending no longer
        // touches these views. Unsubscribing stops skin events from reaching this fragment.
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
