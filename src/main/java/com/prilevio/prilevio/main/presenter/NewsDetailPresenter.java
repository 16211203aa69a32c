/*
 * Loads and posts the data behind a news detail screen: the article, a recommendation list, its
 * comments and new comments. Each method starts one request on MainNetManager or UserNetManager
 * and hands the result to the view. The view is the only state held, and onDestroyPresenter nulls
 * it, so callbacks that arrive later do nothing.
 */
package com.prilevio.prilevio.main.presenter;

import android.text.TextUtils;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.ToastUtil;
import com.prilevio.prilevio.main.bean.CommentBean;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.bean.NewsInfo;
import com.prilevio.prilevio.main.contract.NewsDetailContract;
import com.prilevio.prilevio.manager.net.MainNetManager;
import com.prilevio.prilevio.manager.net.UserNetManager;

import java.util.List;

public class NewsDetailPresenter implements NewsDetailContract.Presenter {
    private NewsDetailContract.View mView;

    public NewsDetailPresenter(NewsDetailContract.View view) {
        this.mView = view;
    }

    @Override
    public void getNewsDetail(String id) {
        // An empty id returns before the loading indicator appears, so no request starts and the
        // view stays as it is.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // mView is used here without a null check, so this must be called before
        // onDestroyPresenter.
        mView.showDetailLoading(true);
        MainNetManager.getInstance().getNewsInfo(id, new HttpResponseCallback<NewsInfo>() {
            @Override
            public void onResponse(NewsInfo result) {
                if (mView != null) {
                    mView.dismissDetailLoading();
                    mView.showNewsDetail(result);
                }
            }

            @Override
            public void onFailure(int errorNo, String msg, Throwable t) {
                if (mView != null) {
                    ToastUtil.showTextViewPrompt(R.string.not_net);
                    mView.dismissDetailLoading();
                }
            }
        });
    }

    @Override
    public void getRecommend(String classId) {
        // Failures are ignored, so the view keeps whatever recommendations it showed before.
        MainNetManager.getInstance().getRecommendList(1, classId, 0L, 2, new HttpResponseCallback<List<NewsBean>>() {
            @Override
            public void onResponse(List<NewsBean> result) {
                if (null != mView) {
                    mView.showRecommend(result);
                }
            }

            @Override
            public void onFailure(int errorNo, String msg, Throwable t) {

            }
        });
    }

    @Override
    public void getCommentList(String id) {
        // A failure to load comments is ignored in the same way.
        UserNetManager.getInstance().getComment(id, new HttpResponseCallback<List<CommentBean>>() {
            @Override
            public void onResponse(List<CommentBean> result) {
                if (mView != null) {
                    mView.showCommentList(result);
                }
            }

            @Override
            public void onFailure(int errorNo, String msg, Throwable t) {

            }
        });
    }

    @Override
    public void publishComment(String newsId, String parentId, String comment) {
        // As in getNewsDetail, this needs a live view. The comment list is not reloaded here after
        // a success.
        mView.showDetailLoading(true);
        UserNetManager.getInstance().addComment(newsId, parentId, comment, new HttpResponseCallback<String>() {
            @Override
            public void onResponse(String result) {
                if (null != mView) {
                    mView.dismissDetailLoading();
                    ToastUtil.showTextViewPrompt(R.string.comment_success_tip);
                }
            }

            @Override
            public void onFailure(int errorNo, String msg, Throwable t) {
                if (null != mView) {
                    mView.dismissDetailLoading();
                    ToastUtil.showTextViewPrompt("评论失败");
                }
            }
        });
    }

    @Override
    public void onDestroyPresenter() {
        this.mView = null;
    }
}
