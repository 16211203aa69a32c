/*
 * Shows one tab of news items as a vertical list and loads it from the network in pages of 15,
 * replacing the list for the first page and appending for later ones. setClassId must be called
 * first, because getNewsList returns at once while the class id is empty. initDataForActivity
 * requests the first page. onPullUpLoading, reached from scrolling or from the footer, requests
 * the next page using the last item's action time as the start cursor. For class id "-1" the first
 * page is cached as JSON on success and read back from that cache on failure, and each response is
 * reported to the listener.
 */
package com.prilevio.prilevio.main.customview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleFragment;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.GsonParameterizedType;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.common.view.recyclerview.BaseViewHolder;
import com.prilevio.prilevio.common.view.recyclerview.RecyclerWithHFAdapter;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.view.MainFragment;
import com.prilevio.prilevio.main.view.NewsDetailActivity;
import com.prilevio.prilevio.manager.net.MainNetManager;
import com.prilevio.prilevio.video.view.VideoInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class MainTabFragment extends BaseTitleFragment {

    private TabAdapter mAdapter;

    private String mClassId;
    /**
     * Index under which the root layout is handed to the parent MainFragment.
     */
    private int mPosition;

    private OnTabLoadListener mListener;


    private RecyclerView mRecyclerView;
    private LoadingRecyclerScrollListener mScrollListener;
    private LoadingFooterView mLoadingView;

    /**
     * Start cursor sent with every list request: 0 for the first page, then the action time of the
     * last loaded item before each next-page request.
     */
    private long mStartPosition = 0;

    @Override
    protected Header onCreateHeader(RelativeLayout layout) {
        return new Header.Builder(getActivity(), layout)
                .build();
    }

    @Override
    protected View onCreateView() {
        // The header built by onCreateHeader is hidden, so only the list is shown.
        hideHeader();
        return initView(getActivity());
    }

    private View initView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new TabAdapter(context);
        // The footer is the loading view, and onPullUpLoading subtracts one for it when it looks
        // for the last news item.
        mAdapter.addFooterView(buildFooterView());
        mRecyclerView.setAdapter(mAdapter);
        layout.addView(mRecyclerView, layoutParams);

        // Uses mPosition, so setClassId has to run before the view is created for the parent to
        // get the right index.
        if (getParentFragment() instanceof MainFragment) {
            ((MainFragment) getParentFragment()).setChildObjectForPosition(layout, mPosition);
        }
        return layout;
    }


    private View buildFooterView() {
        // 底部上拉布局
        mLoadingView = new LoadingFooterView(getActivity());
        // Triggering the footer runs the same paging path as scrolling to the end.
        mLoadingView.setOnLoadingListener(() -> onPullUpLoading());
        return mLoadingView;
    }

    @Override
    protected void setViewListener() {
        // Relies on mRecyclerView and mAdapter already having been created by initView.
        mScrollListener = new LoadingRecyclerScrollListener(
                (LinearLayoutManager) mRecyclerView.getLayoutManager()) {
            @Override
            protected void onLoadPullUp(int position) {
                onPullUpLoading();
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
        mAdapter.setOnItemClickListener((parent, view, position, id) -> {
            NewsBean newsBean = mAdapter.getItem(position);
            // Type 3 opens the video page and every other type opens the news detail page, both by
            // the item id.
            if (newsBean.getType() == 3) {
                VideoInfoActivity.openVideoInfo(getActivity(), newsBean.getId());
            } else {
                NewsDetailActivity.openNewsDetail(getActivity(), newsBean.getId());
            }

        });
    }

    /**
     * Finds the last news item and requests the page after it; if it cannot, it re-arms the scroll
     * trigger and stops the footer spinner so a later scroll can try again.
     */
    private void onPullUpLoading() {
        if (mAdapter == null) {
            mScrollListener.resetUpLoadStatus();
            if (mLoadingView != null) {
                mLoadingView.stopLoading();
            }
            return;
        }
        // Turns the adapter count into the index of the last data item; for example, a count of 11
        // with a footer and no header gives 11 - 1 - 1 = 9.
        int count = mAdapter.getItemCount() - 1;
        if (mAdapter.hasHeader()) {
            count -= 1;
        }
        if (mAdapter.hasFooter()) {
            count -= 1;
        }
        NewsBean item = mAdapter.getItem(count);
        // No last item means nothing has loaded yet, so there is no cursor to page from.
        if (item == null) {
            mScrollListener.resetUpLoadStatus();
            if (mLoadingView != null) {
                mLoadingView.stopLoading();
            }
            return;
        }
        mLoadingView.startLoading();
        // The next page starts after the last item's action time.
        mStartPosition = item.getActiontime();
        getNewsList(true);
    }

    /**
     * Stores the tab index, the class id that selects what is requested, and the listener told
     * about each load result.
     */
    public void setClassId(int position, String classId, OnTabLoadListener listener) {
        mPosition = position;
        mClassId = classId;
        mListener = listener;
    }

    public String getClassId() {
        return mClassId;
    }

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        getNewsList(false);
    }


    /**
     * With next false the result replaces the list, and with next true it is appended.
     */
    private void getNewsList(boolean next) {
        // Without a class id no request is sent, so neither callback runs and the listener is not
        // notified.
        if (TextUtils.isEmpty(mClassId)) {
            return;
        }

        HttpResponseCallback<List<NewsBean>> listCallback = new HttpResponseCallback<List<NewsBean>>() {
            @Override
            public void onResponse(List<NewsBean> result) {

                // Only the first page for class id "-1" is cached; later pages would overwrite it
                // with partial data.
                if (TextUtils.equals(mClassId, "-1") && !next) {
                    // 第一页，且为首页推荐将数据缓存
                    Gson gson = new Gson();
                    SharePreferenceUtils.getInstance().putMainRecommendCache(gson.toJson(result));
                }

                if (mLoadingView != null) {
                    mLoadingView.stopLoading();
                }

                if (mScrollListener != null) {
                    // A non-empty page re-arms paging; a null or empty page closes it, so
                    // scrolling stops asking for more.
                    if (result != null && !result.isEmpty()) {
                        mScrollListener.resetUpLoadStatus();
                    } else {
                        mScrollListener.closeUpLoading();
                    }
                }
                if (mAdapter != null) {
                    if (next) {
                        mAdapter.addListAtEnd(result);
                    } else {
                        mAdapter.replaceList(result);
                    }
                }

                if (mListener != null) {
                    mListener.onLoadSuccess();
                }
            }

            @Override
            public void onFailure(int errorNo, String message, Throwable t) {
                if (mLoadingView != null) {
                    mLoadingView.stopLoading();
                }
                // The list stays null unless this is the first page for class id "-1" and a
                // non-empty cache exists, in which case the cached items are shown instead.
                List<NewsBean> newsBeanList = null;
                if (TextUtils.equals(mClassId, "-1") && !next) {
                    String cache = SharePreferenceUtils.getInstance().getMainRecommendCache();
                    if (!TextUtils.isEmpty(cache)) {
                        // 读取缓存
                        Gson gson = new Gson();
                        // Parses the JSON written in onResponse back into a list of NewsBean.
                        newsBeanList = gson.fromJson(cache, new GsonParameterizedType(NewsBean.class));
                    }
                }

                if (mScrollListener != null) {
                    // Paging stays open only when cached items were shown; otherwise it is closed.
                    if (newsBeanList != null && !newsBeanList.isEmpty()) {
                        mScrollListener.resetUpLoadStatus();
                    } else {
                        mScrollListener.closeUpLoading();
                    }
                }
                if (mAdapter != null) {
                    if (next) {
                        mAdapter.addListAtEnd(newsBeanList);
                    } else {
                        mAdapter.replaceList(newsBeanList);
                    }
                }
                if (mListener != null) {
                    mListener.onLoadFail();
                }
            }
        };
        // Class id "-1" uses the recommendation request with 0 and null as its first two
        // arguments; any other id uses the news request for that class, and both ask for 15 items
        // from mStartPosition.
        if (TextUtils.equals(mClassId, "-1")) {
            MainNetManager.getInstance().getRecommendList(0, null, mStartPosition, 15, listCallback);
        } else {
            MainNetManager.getInstance().getNewsList(mClassId, mStartPosition, 15, listCallback);
        }

    }


    @Override
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Binds each NewsBean to the item_common layout and loads its thumbnail with one shared image
     * config.
     */
    public class TabAdapter extends RecyclerWithHFAdapter<NewsBean> {
        private ImageRequestConfig mConfig;

        public TabAdapter(Context context) {
            super(context);
            // The same placeholder drawable is used while loading and when the URL is empty or
            // fails.
            mConfig = new ImageRequestConfig.Builder()
                    .showImageError(R.drawable.icon_small_place_holder)   //设置图片URI为空或是错误的时候显示的图片
                    .showImagePlaceHolder(R.drawable.icon_small_place_holder) //设置图片加载或解码过程中的图片
                    .build();
        }

        @Override
        protected void onBindHolder(BaseViewHolder holder, int positionInList, int position) {
            // The view type comes from the adapter position, which counts the header, while the
            // item comes from positionInList, which indexes the data list.
            int type = getItemViewType(position);
            NewsBean newsBean = getItem(positionInList);
            // An item that cannot be found is left unbound.
            if (newsBean == null) {
                return;
            }
            if (type == 1000) {
                List<String> list = new ArrayList<>();
                list.add("");
                list.add("");
                list.add("");
                list.add("");
                list.add("");
                ((ItemPicView) holder.getView()).setContent("大乘汽车G60S颜值高配置越级 ", list);
            } else {
                TextView content = (TextView) holder.findViewById(R.id.tv_item_desc);
                ShapeImageView thumbnail = (ShapeImageView) holder.findViewById(R.id.iv_item_pic);
                TextView count = (TextView) holder.findViewById(R.id.item_read_count);
                content.setText(newsBean.getTitle());
                // The raw thumbnail is passed through CommonUtil.buildThumbnail with 0 and 480
                // before it is loaded.
                String url = CommonUtil.buildThumbnail(newsBean.getThumbnail(),
                        0, 480);
                ZCImageLoader.getInstance().display(thumbnail, url, mConfig);
            }

        }

        @Override
        protected int onCreateViewById(int viewType) {
            return R.layout.item_common;
        }
    }


    /**
     * Told after each network response, whether the data came from the server or from the cache.
     */
    public interface OnTabLoadListener {
        void onLoadSuccess();

        void onLoadFail();
    }
}
