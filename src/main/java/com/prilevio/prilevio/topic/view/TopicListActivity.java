/*
 * Shows one topic: a rounded cover image that opens the topic's detail, a title in the header, and
 * a two-column grid of related news loaded in pages through a presenter. The topic arrives as an
 * intent extra, and its id goes with every list request. mStartPosition is the shared paging
 * cursor. Swipe-refresh resets it to 0 and replaces the list, while pull-up loading sets it to the
 * action time of the last loaded item and appends the results. The presenter answers through
 * showTopicList, which also keeps or ends further pull-up loading.
 */
package com.prilevio.prilevio.topic.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.common.view.recyclerview.HeaderFooterGridLayoutManager;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.customview.LoadingFooterView;
import com.prilevio.prilevio.main.customview.LoadingRecyclerScrollListener;
import com.prilevio.prilevio.main.view.NewsDetailActivity;
import com.prilevio.prilevio.topic.adapter.TopicListAdapter;
import com.prilevio.prilevio.topic.contract.TopicListContract;
import com.prilevio.prilevio.topic.presenter.TopicListPresenter;

import java.util.List;

public class TopicListActivity extends BaseTitleActivity implements TopicListContract.View {
    private SwipeRefreshLayout mSwipView;
    private RecyclerView mRecycleView;
    private TopicListAdapter mAdapter;

    private LoadingFooterView mLoadingView;

    private ShapeImageView mTopicView;

    /**
     * Id sent with every list request; it is an empty string when no topic was passed.
     */
    private String mTopicId;
    private NewsBean mTopic;

    /**
     * Cursor passed to the presenter: 0 for a fresh load, otherwise the action time of the last
     * shown item.
     */
    private long mStartPosition = 0;

    private TopicListContract.Presenter mPresenter;

    private LoadingRecyclerScrollListener mScrollListener;

    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
            .showImageError(R.drawable.icon_small_place_holder)
            .showImagePlaceHolder(R.drawable.icon_small_place_holder)
            .build();

    /**
     * The extra key "topicInfo" must match the one initDataFromFront reads back with
     * getSerializableExtra, or the topic arrives as null.
     */
    public static void openTopicListActivity(Context context, NewsBean info) {

        Intent intent = new Intent(context, TopicListActivity.class);

        intent.putExtra("topicInfo", info);

        context.startActivity(intent);
    }


    @Override
    protected Header onCreateHeader(RelativeLayout layout) {

        Header.Builder builder = new Header.Builder(this, layout);

        builder.setBackIcon(R.drawable.header_back_icon, view -> finish());

        // The title starts empty and is filled from the topic in initDataForActivity.
        builder.setTitle("");

        return builder.build();
    }


    @Override
    protected View onCreateView() {
        View view = View.inflate(this, R.layout.activity_topic_list, null);

        mSwipView = view.findViewById(R.id.swl_topic_list);
        mRecycleView = view.findViewById(R.id.rcv_topic);

        mAdapter = new TopicListAdapter(this);

        // Header and footer are added before the adapter is attached. onPullUpLoading later
        // subtracts one row for each of them when it looks for the last news item.
        mAdapter.addHeaderView(buildHeaderView());
        mAdapter.addFooterView(buildFooterView());

        mRecycleView.setAdapter(mAdapter);
        // Two columns. setViewListener casts this manager to LinearLayoutManager, so it must stay
        // a subtype of it or that cast throws ClassCastException.
        mRecycleView.setLayoutManager(new HeaderFooterGridLayoutManager(this, 2, true, true));

        mPresenter = new TopicListPresenter(this);

        initSwip();

        return view;
    }


    private void initSwip() {

        mSwipView.setRefreshing(false);

        mSwipView.setColorSchemeColors(CommonUtil.buildThemeColor());

        mSwipView.setProgressBackgroundColorSchemeResource(R.color.color_white);

        // Refresh restarts paging from 0 and loads with isLoadMore false, so the result replaces
        // the list instead of being appended.
        mSwipView.setOnRefreshListener(() -> {

            mStartPosition = 0;

            getTopicList(false);
        });
    }

    private View buildHeaderView() {

        LinearLayout linearLayout = new LinearLayout(this);

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        mTopicView = new ShapeImageView(this);

        mTopicView.changeShapeType(ShapeImageView.SHAPE_ROUND_CROP);

        // The cover fills the width at a fixed height of 320dp.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(320));

        params.topMargin = ScreenUtils.dp2px(20);
        params.bottomMargin = ScreenUtils.dp2px(16);

        params.leftMargin = ScreenUtils.dp2px(3);
        params.rightMargin = ScreenUtils.dp2px(3);

        linearLayout.addView(mTopicView, params);


        return linearLayout;
    }

    private View buildFooterView() {


        mLoadingView = new LoadingFooterView(this);

        // The footer and the scroll listener both route to onPullUpLoading, so either one can
        // start a page load.
        mLoadingView.setOnLoadingListener(this::onPullUpLoading);


        return mLoadingView;
    }


    @Override
    protected void setViewListener() {

        // The listener is kept in a field so showTopicList can reopen or close pull-up loading
        // after each result.
        mRecycleView.addOnScrollListener(mScrollListener =
                new LoadingRecyclerScrollListener((LinearLayoutManager) mRecycleView.getLayoutManager()) {
                    @Override
                    protected void onLoadPullUp(int lastVisibleItem) {
                        onPullUpLoading();
                    }
                });


        // Tapping the cover opens the topic's own detail; with no topic, an empty id is passed.
        mTopicView.setOnClickListener(v -> NewsDetailActivity.openNewsDetail(TopicListActivity.this,
                mTopic == null ? "" : mTopic.getId()));


        mAdapter.setOnItemClickListener((parent, view, position, id) -> {

            final NewsBean item = mAdapter.getItem(position);

            NewsDetailActivity.openNewsDetail(TopicListActivity.this,
                    item == null ? "" : item.getId());
        });
    }


    @Override
    protected void initDataFromFront(Intent intent) {
        super.initDataFromFront(intent);

        if (intent == null) {
            return;
        }

        // The cast throws ClassCastException if the extra is not a NewsBean. A missing extra
        // yields null, which the fallbacks below handle.
        mTopic = (NewsBean) intent.getSerializableExtra("topicInfo");

        mTopicId = mTopic == null ? "" : mTopic.getId();

    }

    @Override
    protected void initDataForActivity() {

        // mTopic may be null here; each field then falls back to an empty string.
        ZCImageLoader.getInstance()
                .display(mTopicView, mTopic == null ? "" : mTopic.getThumbnail(), mConfig);

        mHeader.setTitle(mTopic == null ? "" : mTopic.getTitle());

        getTopicList(false);
    }

    private void getTopicList(boolean isLoadMore) {

        // The presenter is null after onDestroy, so any later call does nothing.
        if (mPresenter != null) {

            mPresenter.getTopicList(mTopicId, mStartPosition, isLoadMore);
        }
    }


    /**
     * 上拉加载
     */
    private void onPullUpLoading() {

        if (mAdapter == null) {
            return;
        }

        // Finds the last news row: the item count minus one, then minus one each for header and
        // footer. With 12 rows including both, index is 9. With only a header and footer it is -1,
        // and the topic itself supplies the cursor.
        int index = mAdapter.getItemCount() - 1;

        if (mAdapter.hasHeader()) {
            index--;
        }
        if (mAdapter.hasFooter()) {
            index--;
        }

        NewsBean item = index < 0 ? mTopic : mAdapter.getItem(index);

        if (item == null) {
            return;
        }

        // The footer shows progress until showTopicList calls stopLoading.
        mLoadingView.startLoading();

        // The next page starts from this item's action time rather than from a row count.
        mStartPosition = item.getActiontime();

        getTopicList(true);
    }


    @Override
    public void showTopicList(List<NewsBean> list, boolean isLoadMore) {

        // Both spinners stop whatever the result, since the same callback serves refresh and
        // load-more.
        mSwipView.setRefreshing(false);

        mLoadingView.stopLoading();

        // A non-empty page keeps pull-up loading enabled. An empty or null page turns it off until
        // a later result is non-empty.
        if (list != null && !list.isEmpty()) {

            mScrollListener.resetUpLoadStatus();

        } else {

            mScrollListener.closeUpLoading();
        }

        if (isLoadMore) {

            mAdapter.addListAtEnd(list);

        } else {

            mAdapter.replaceList(list);
        }


    }

    @Override
    public void showDetailLoading(boolean cancelable) {

        showLoadingDialog(cancelable);
    }

    @Override
    public void dismissDetailLoading() {

        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {

        // The presenter is released and nulled before super.onDestroy, so getTopicList cannot
        // reach it afterwards.
        if (mPresenter != null) {

            mPresenter.onDestroyPresenter();

            mPresenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void setPresenter(TopicListContract.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        return this;
    }
}
