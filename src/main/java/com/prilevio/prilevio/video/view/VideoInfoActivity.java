/*
 * Screen that plays one video and lists its details, recommended videos and comments in a single
 * RecyclerView. onCreateView builds the player, an adapter header for title, author and time, and
 * the presenter. initDataFromFront reads the video id from the launching intent, and
 * initDataForActivity then sends the detail, recommendation and comment requests. Their results
 * come back asynchronously through the View methods, which fill the header and add sections to the
 * adapter. The presenter is detached in onDestroy, and playback is released whenever the screen
 * pauses.
 */
package com.prilevio.prilevio.video.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.adapter.ComposeAdapter;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.bean.ComposeBean;
import com.prilevio.prilevio.common.net.DefaultOkhttpClient;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.common.view.recyclerview.StickyItemDecoration;
import com.prilevio.prilevio.main.bean.CommentBean;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.customview.CommentDialog;
import com.prilevio.prilevio.mine.view.LoginActivity;
import com.prilevio.prilevio.video.contract.VideoInfoContract;
import com.prilevio.prilevio.video.presenter.VideoInfoPresenter;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoActivity extends BaseTitleActivity implements VideoInfoContract.View {

    private VideoInfoContract.Presenter mPresenter;

    /**
     * Black placeholder and error image for the player's poster while the cover loads or if it
     * fails to load.
     */
    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
            .showImageError(R.color.color_black)
            .showImagePlaceHolder(R.color.color_black)
            .build();

    /**
     * Null when the launching intent lacks the extra, and getVideoInfo then returns without
     * sending a request.
     */
    private String mVideoId;

    private JzvdStd mPlayer;
    private ImageView mIvBack;
    private RecyclerView mRecyclerView;
    private ComposeAdapter mAdapter;
    private StickyItemDecoration mStickyItemDecoration;

    private TextView mTvVideoTitle;
    private TextView mTvVideoAuthor;
    private TextView mTvVideoTime;
    private View mViewComment;

    /**
     * Created on the first comment tap and reused for every later one.
     */
    private CommentDialog mDialog;

    public static void openVideoInfo(Context context, String videoId) {
        Intent intent = new Intent(context, VideoInfoActivity.class);
        // The "videoId" key must match the one read in initDataFromFront.
        intent.putExtra("videoId", videoId);
        context.startActivity(intent);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected Header onCreateHeader(RelativeLayout layout) {
        return new Header.Builder(this, layout).build();
    }

    @Override
    protected View onCreateView() {
        // The base header is built but hidden, because the screen uses its own back button,
        // iv_video_back.
        hideHeader();
        View inflate = View.inflate(this, R.layout.activity_video_info, null);
        mPlayer = inflate.findViewById(R.id.view_player);
        mIvBack = inflate.findViewById(R.id.iv_video_back);
        mRecyclerView = inflate.findViewById(R.id.rcv_video_info);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mStickyItemDecoration = new StickyItemDecoration();
        mRecyclerView.addItemDecoration(mStickyItemDecoration);
        mAdapter = new ComposeAdapter(this);
        // Title, author and time sit in this adapter header, so showVideoInfo can fill them
        // without touching the list items.
        View headerView = View.inflate(this, R.layout.item_compose_common, null);
        mTvVideoTitle = headerView.findViewById(R.id.tv_video_title);
        mTvVideoAuthor = headerView.findViewById(R.id.tv_video_author);
        mTvVideoTime = headerView.findViewById(R.id.tv_video_time);
        mViewComment = inflate.findViewById(R.id.view_comment);
        // The comment entry is visible only when the stored preference allows comments, so its
        // click handler in setViewListener cannot fire otherwise.
        boolean isCommends = SharePreferenceUtils.getInstance().getIsCommends();
        mViewComment.setVisibility(isCommends ? View.VISIBLE : View.GONE);

        mAdapter.addHeaderView(headerView);
        mRecyclerView.setAdapter(mAdapter);

        // Created here rather than through setPresenter, which does nothing, and
        // initDataForActivity depends on it being set.
        mPresenter = new VideoInfoPresenter(this);

        return inflate;
    }

    @Override
    protected void setViewListener() {
        mIvBack.setOnClickListener(view -> finish());
        mViewComment.setOnClickListener(view -> {
            // A logged-out user is sent to login instead, and the dialog is not opened afterwards.
            if (!SharePreferenceUtils.getInstance().getLoginStatus()) {
                LoginActivity.openLogin(VideoInfoActivity.this);
                return;
            }
            // parentId is null here, and that null is what publishComment receives.
            showCommentDialog(null);
        });
        mAdapter.setOnItemClickListener((parent, view, position, id) -> {
            if (mAdapter == null) {
                return;
            }
            ComposeBean bean = mAdapter.getItem(position);
            if (bean == null) {
                return;
            }
            int type = bean.getType();
            // 1001: recommended video item
            if (type != 1001) {
                return;
            }
            // Tapping a recommendation starts this screen again with that video's id.
            if (bean.getData() instanceof NewsBean) {
                NewsBean data = (NewsBean) bean.getData();
                openVideoInfo(VideoInfoActivity.this, data.getId());
            }
        });

    }

    @Override
    protected void initDataFromFront(Intent intent) {
        super.initDataFromFront(intent);
        if (intent != null) {
            mVideoId = intent.getStringExtra("videoId");
        }
    }

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        // Sends nothing if onCreateView has not yet created the presenter.
        if (mPresenter != null) {
            // The three requests run concurrently and may return in any order. showRecommend adds
            // its section at the start and showCommentList adds its section at the end, so the
            // section order is the same either way.
            mPresenter.getVideoInfo(mVideoId);
            mPresenter.getRecommend(null);
            mPresenter.getCommentList(mVideoId);
        }
    }

    private void showCommentDialog(String parentId) {
        // The listener is attached only when the dialog is first created, so it keeps the parentId
        // from that first call.
        if (mDialog == null) {
            mDialog = new CommentDialog();
            mDialog.setCommentListener(comment_info -> {
                if (TextUtils.isEmpty(comment_info)) {
                    return;
                }
                mPresenter.publishComment(mVideoId, parentId, comment_info);
            });
        }
        mDialog.show(getFragmentManager(), "CommentDialog");
    }

    @Override
    protected void setStatusBar() {
        mStatusBar.setVisibility(View.GONE);
        // The light status bar flag needs API 23 (M). It switches the status bar icons to a dark
        // colour so they show over color_background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int visibilityFlag = decorView.getSystemUiVisibility();
            // The OR keeps the flags already set on the decor view and adds only the light status
            // bar flag.
            visibilityFlag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.setStatusBarColor(getResources().getColor(R.color.color_background));
            decorView.setSystemUiVisibility(visibilityFlag);
        }
    }

    @Override
    public void showVideoInfo(NewsBean bean) {
        if (bean == null) {
            return;
        }
        String cover = bean.getThumbnail();
        String url = bean.getFilepath();
        // The cover goes into the player's own poster image, using the black placeholders from
        // mConfig.
        ZCImageLoader.getInstance().display(mPlayer.posterImageView, cover, mConfig);
        // Passing an empty title gives the player no title text, in the library's normal
        // (non-fullscreen) screen mode.
        mPlayer.setUp(DefaultOkhttpClient.resolveUrl(url), "", Jzvd.SCREEN_NORMAL);
        mTvVideoTitle.setText(bean.getTitle());
        mTvVideoAuthor.setText(bean.getAuthor());
        mTvVideoTime.setText(bean.getCreatetime());
        // The header's content has just changed, so the sticky decoration's cached position is
        // cleared and recomputed.
        mStickyItemDecoration.clearCacheStickPosition();
    }

    @Override
    public void showRecommend(List<NewsBean> data) {
        // A null or empty result adds no section, not even the title row.
        if (data == null || data.isEmpty()) {
            return;
        }
        // 1000: section title, 1001: recommended video
        List<ComposeBean> list = new ArrayList<>();
        list.add(new ComposeBean(1000, "相关阅读"));
        for (NewsBean bean : data) {
            list.add(new ComposeBean(1001, bean));
        }
        mAdapter.addListAtStart(list);
    }

    @Override
    public void showCommentList(List<CommentBean> commentList) {
        if (commentList == null || commentList.isEmpty()) {
            return;
        }
        // 1000: section title, 1002: comment
        List<ComposeBean> list = new ArrayList<>();
        list.add(new ComposeBean(1000, "最新评论"));
        for (CommentBean bean : commentList) {
            list.add(new ComposeBean(1002, bean));
        }
        mAdapter.addListAtEnd(list);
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
    public void onBackPressed() {
        // If the player consumes the back press, for example to leave fullscreen, the activity
        // stays open.
        if (JzvdStd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every Jzvd player whenever the screen leaves the foreground.
        JzvdStd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy, so responses that arrive later are dropped by the
        // presenter's null checks.
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Left empty because this screen creates its own presenter in onCreateView.
     */
    @Override
    public void setPresenter(VideoInfoContract.Presenter presenter) {

    }
}
