/*
 * Shows one news article and lets the reader share it, comment on it and open related articles.
 * The news id comes in as the "newsId" intent extra and must already be set when the web view
 * reports its initial load, because that callback asks the presenter for the details with it. The
 * web view lives in a header view of the RecyclerView, so article and list scroll together.
 * showNewsDetail fills that header and then requests recommendations by class id and comments by
 * news id; each result is wrapped in ComposeBean rows and added to the shared adapter. A
 * JavaScript interface hands the page's image URLs and image clicks back to the full-screen image
 * preview.
 */
package com.prilevio.prilevio.main.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.view.listener.OnOriginProgressListener;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.ShareActivity;
import com.prilevio.prilevio.common.adapter.ComposeAdapter;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.bean.ComposeBean;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.FileConfig;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.recyclerview.StickyItemDecoration;
import com.prilevio.prilevio.common.view.webview.RichJavascriptInterface;
import com.prilevio.prilevio.common.view.webview.RichWebView;
import com.prilevio.prilevio.main.bean.CommentBean;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.bean.NewsInfo;
import com.prilevio.prilevio.main.contract.NewsDetailContract;
import com.prilevio.prilevio.main.customview.CommentDialog;
import com.prilevio.prilevio.main.presenter.NewsDetailPresenter;
import com.prilevio.prilevio.mine.view.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsDetailActivity extends BaseTitleActivity implements NewsDetailContract.View {

    private RecyclerView mRecyclerView;
    private ComposeAdapter mAdapter;
    private StickyItemDecoration mStickyItemDecoration;
    private RichWebView mWebView;
    private LinearLayout mLlShare;
    private ImageView mIvWe;
    private ImageView mIvWeCircle;
    private ImageView mIvWb;
    private TextView mTvNewsTitle;
    private TextView mTvNewsAuthor;
    private TextView mTvNewsTime;
    private View mViewComment;

    /**
     * Image URLs reported by the page through the "control" interface; this stays null until the
     * page script delivers its list, and it is the list the preview pages through.
     */
    private List<String> mImages;

    private NewsDetailContract.Presenter mPresenter;
    private CommentDialog mDialog;
    /**
     * Null until showNewsDetail receives data, so openShare must cope with it being absent.
     */
    private NewsInfo mNewsInfo;
    private String mNewsId;
    private String mClassId;

    /**
     * The extra key "newsId" must match the one read in initDataFromFront, or the detail request
     * goes out with a null id.
     */
    public static void openNewsDetail(Context context, String id) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("newsId", id);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout relativeLayout) {
        final Header.Builder builder = new Header.Builder(this, relativeLayout);
        builder.setBackIcon(R.drawable.header_back_icon, v -> {
            finish();
        });
        builder.setTitle(R.string.news_detail);
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        final View rootView = View.inflate(this, R.layout.activity_news_detail, null);
        mRecyclerView = rootView.findViewById(R.id.rcv_news_detail);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The header view is inflated without a parent and added to the adapter as a header, so
        // the title, article body and share row scroll above the recommendation and comment rows.
        View headerView = View.inflate(this, R.layout.view_news_detail_header, null);
        mTvNewsTitle = headerView.findViewById(R.id.tv_news_title);
        mTvNewsAuthor = headerView.findViewById(R.id.tv_news_author);
        mTvNewsTime = headerView.findViewById(R.id.tv_news_time);
        mWebView = headerView.findViewById(R.id.news_webview);
        mLlShare = headerView.findViewById(R.id.ll_share);
        mIvWe = headerView.findViewById(R.id.iv_we);
        mIvWeCircle = headerView.findViewById(R.id.iv_we_circle);
        mIvWb = headerView.findViewById(R.id.iv_wb);
        mViewComment = rootView.findViewById(R.id.view_comment);
        // The comment entry is shown only when the stored preference flag is set; otherwise it is
        // GONE and takes no space.
        boolean isCommends = SharePreferenceUtils.getInstance().getIsCommends();
        mViewComment.setVisibility(isCommends ? View.VISIBLE : View.GONE);
        mAdapter = new ComposeAdapter(this);
        mAdapter.addHeaderView(headerView);
        mRecyclerView.setAdapter(mAdapter);

        // The JavaScript interface is registered here, before any content is loaded in
        // initNewsDetail, so the page scripts can find it from the first load.
        initWebView();
        mPresenter = new NewsDetailPresenter(this);
        return rootView;
    }


    @Override
    protected void setViewListener() {
        // This runs on every layout pass and is never removed; the share row is only ever made
        // visible here, never hidden again.
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // 获取当前可见区域
                mWebView.getGlobalVisibleRect(r);
                // The share row appears once more than 100 px of the web view is on screen; for
                // example, a visible height of 40 px while the page is still empty keeps it
                // hidden.
                if (r.bottom - r.top > 100) {
                    mLlShare.setVisibility(View.VISIBLE);
                }
            }
        });
        mViewComment.setOnClickListener(v -> {
            // Commenting requires a login, so users who are not logged in are sent to the login
            // screen and no dialog opens.
            if (!SharePreferenceUtils.getInstance().getLoginStatus()) {
                LoginActivity.openLogin(this);
                return;
            }
            // A null parent id publishes a top-level comment rather than a reply.
            showCommentDialog(null);
        });
        mAdapter.setOnItemClickListener((parent, view, position, id) -> {
            if (mAdapter != null) {
                ComposeBean composeBean = mAdapter.getItem(position);
                // Only type 1001 rows, the recommended news built in showRecommend, open another
                // detail screen; heading rows (1000) and comment rows (1002) ignore clicks.
                if (composeBean != null && composeBean.getType() == 1001 && composeBean.getData() instanceof NewsBean) {
                    NewsBean newsBean = (NewsBean) composeBean.getData();
                    NewsDetailActivity.openNewsDetail(this, newsBean.getId());
                }
            }
        });
        mIvWe.setOnClickListener(view -> {
            openShare("shareWeChat");
        });
        mIvWeCircle.setOnClickListener(view -> {
            openShare("shareWeChatCircle");
        });
        mIvWb.setOnClickListener(view -> {
            openShare("shareWeiBo");
        });
    }

    private void openShare(String type) {
        String url = "";
        String title = "";
        String subtitle = "";
        // With no news loaded yet, title, subtitle and url all stay empty strings and the share
        // screen still opens.
        if (mNewsInfo != null) {
            if (!TextUtils.isEmpty(mNewsInfo.getTitle())) {
                title = mNewsInfo.getTitle();
            }
            if (!TextUtils.isEmpty(mNewsInfo.getSubtitle())) {
                subtitle = mNewsInfo.getSubtitle();
            }
            url = CommonUtil.buildShareUrl(mNewsInfo.getId());
        }
        ShareActivity.openShare(this, type, title, subtitle, url);
    }

    /**
     * 评论对话框显示
     */
    private void showCommentDialog(final String parentId) {
        // The dialog and its listener are created only on the first call; later calls reuse them,
        // so the parentId used when publishing is the one captured on that first call.
        if (mDialog == null) {
            mDialog = new CommentDialog();
            mDialog.setCommentListener(comment -> {
                // Blank input is dropped silently and nothing is sent to the presenter.
                if (TextUtils.isEmpty(comment)) {
                    return;
                }
                mPresenter.publishComment(mNewsId, parentId, comment);
            });
        }
        mDialog.show(getFragmentManager(), "CommentDialog");
    }

    private void initWebView() {
        final RichJavascriptInterface javaInterface = new RichJavascriptInterface(this);
        // The page reports the clicked image's position, which is used as the start index into
        // mImages.
        javaInterface.setClickImageCallBack((imgUrl, position) -> showPreviewPhoto(position));
        //获取所有图片地址
        javaInterface.setImageListCallBack(images -> mImages = Arrays.asList(images));
        // "control" is the JavaScript object name the page scripts call into.
        mWebView.addJavascriptInterface(javaInterface, "control");
    }

    /**
     * 展示预览图片
     *
     * @param position 起始图片位置
     */
    private void showPreviewPhoto(int position) {

        // Opens the full-screen preview at the clicked index over mImages; downloaded images go to
        // the app directory's "download" folder.
        ImagePreview
                .getInstance()
                .setContext(NewsDetailActivity.this)
                // 设置从第几张开始看,从0开始
                .setIndex(position)
                .setImageList(mImages)
                // 文件夹路径
                .setFolderName(FileConfig.APP_DIR_NAME + "/download")
                // 设置动画的持续时间
                .setZoomTransitionDuration(300)
                // 设置点击关闭预览
                .setEnableClickClose(true)
                // 设置启用拖动退出预览
                .setEnableDragClose(true)
                // 设置关闭按钮是否可见
                .setShowCloseButton(false)
                // 设置下载按钮可见
                .setShowDownButton(true)
                // 设置指示器(例如 （1/3）)可见
                .setShowIndicator(true)
                // 设置加载网络图片失败的图片
                .setErrorPlaceHolder(R.drawable.icon_small_place_holder)
                // 设置加载大图过程中显示的进度视图
                .setProgressLayoutId(ImagePreview.PROGRESS_THEME_CIRCLE_TEXT, new OnOriginProgressListener() {
                    @Override
                    public void progress(View progressView, int progress) {
                        // These ids belong to the progress layout supplied by the circle-with-text
                        // theme chosen above.
                        ProgressBar progressBar = progressView.findViewById(R.id.sh_progress_view);
                        TextView tvProgress = progressView.findViewById(R.id.sh_progress_text);
                        progressBar.setProgress(progress);
                        // A progress value of 45 shows as "45%".
                        tvProgress.setText(progress + "%");
                    }

                    @Override
                    public void finish(View finishView) {

                    }
                })

                // 开启预览
                .start();
    }

    @Override
    protected void initDataFromFront(Intent intent) {
        super.initDataFromFront(intent);
        // A null intent leaves mNewsId null, and the detail request is then sent without an id.
        if (intent != null) {
            mNewsId = intent.getStringExtra("newsId");
        }

    }

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        initNewsDetail();
    }

    private void initNewsDetail() {
        // The details are requested only once the web view reports its initial load, so the
        // content set later has a ready page to go into; the isReady value is not checked.
        mWebView.initDefalut();
        mWebView.setOnInitialLoadListener(isReady -> mPresenter.getNewsDetail(mNewsId));
    }

    @Override
    public void showNewsDetail(NewsInfo newsInfo) {
        // A null result stops here, so recommendations and comments are never requested either.
        if (newsInfo == null) return;
        mNewsInfo = newsInfo;
        mClassId = newsInfo.getClassid();
        String newsTitle = newsInfo.getTitle();
        //标题
        if (!TextUtils.isEmpty(newsTitle)) {
            // The header title is replaced only when the title is non-empty, but the text view
            // below is set even to an empty or null title.
            mHeader.setTitle(newsTitle);
        }
        mTvNewsTitle.setText(newsTitle);
        mTvNewsAuthor.setText(newsInfo.getAuthor());
        mTvNewsTime.setText(newsInfo.getCreatetime());
        // The content must be set before the four script helpers that follow, because they style
        // the images, collect their URLs (delivered to mImages through the interface), attach
        // click handlers and handle load errors in that content.
        mWebView.setShow(newsInfo.getContent());
        mWebView.setImageStyle();//给 Webview 里面的图片添加样式
        mWebView.getImageList(); //获取 Webview 中图片的 URL，并存放于图片 List 中
        mWebView.setImageClickListener();//给 Webview 里面的图片添加点击监听事件
        mWebView.setLoadImgError();

        // Both requests depend on the detail response: recommendations need its class id, and
        // comments are fetched only after it arrives.
        mPresenter.getRecommend(mClassId);
        mPresenter.getCommentList(mNewsId);
    }

    @Override
    public void showRecommend(List<NewsBean> newsBeans) {
        if (newsBeans == null || newsBeans.isEmpty()) return;
        List<ComposeBean> beans = new ArrayList<>();
        // One heading row (type 1000) is followed by one row per article (type 1001); for example,
        // three articles give four rows.
        beans.add(new ComposeBean(1000, "相关阅读"));
        for (NewsBean bean : newsBeans) {
            beans.add(new ComposeBean(1001, bean));
        }
        // Recommendations go in with addListAtStart and comments with addListAtEnd, so the two
        // responses may arrive in either order.
        mAdapter.addListAtStart(beans);
    }

    @Override
    public void showCommentList(List<CommentBean> commentBeans) {
        // An empty or null list adds nothing, not even the "latest comments" heading.
        if (commentBeans == null || commentBeans.isEmpty()) return;
        List<ComposeBean> beans = new ArrayList<>();
        beans.add(new ComposeBean(1000, "最新评论"));
        for (CommentBean bean : commentBeans) {
            beans.add(new ComposeBean(1002, bean));
        }
        mAdapter.addListAtEnd(beans);
    }

    @Override
    public void showDetailLoading(boolean cancelable) {
        showLoadingDialog(cancelable);
    }

    @Override
    public void dismissDetailLoading() {
        dismissLoadingDialog();
    }

    /**
     * Left empty because the presenter is created directly in onCreateView.
     */
    @Override
    public void setPresenter(NewsDetailContract.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check matters because onDestroy clears mWebView.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released before the web view is destroyed, and both fields are cleared
        // afterwards.
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
