/*
 * Loads a video's detail, recommendations and comments, and publishes comments, by calling the
 * network singletons directly with no model layer between. Each request is asynchronous, and its
 * callback forwards the result to the view held in mView. onDestroyPresenter clears mView, and
 * every callback checks for null first, so responses that arrive after the screen is gone are
 * dropped. The detail and publish requests show the view's loading indicator, and each of their
 * callbacks dismisses it on success or failure.
 */
package com.prilevio.prilevio.video.presenter;

import android.text.TextUtils;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.ToastUtil;
import com.prilevio.prilevio.main.bean.CommentBean;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.manager.net.MainNetManager;
import com.prilevio.prilevio.manager.net.UserNetManager;
import com.prilevio.prilevio.manager.net.VideoNetManager;
import com.prilevio.prilevio.video.contract.VideoInfoContract;

import java.util.List;

public class VideoInfoPresenter implements VideoInfoContract.Presenter {

    private VideoInfoContract.View mView;

    public VideoInfoPresenter(VideoInfoContract.View view) {
        mView = view;
    }

    @Override
    public void getVideoInfo(String videoId) {
        // An empty or null id sends no request and shows no loading indicator, so the detail area
        // stays blank.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        mView.showDetailLoading(true);
        VideoNetManager.getInstance().getVideoInfo(videoId, new HttpResponseCallback<NewsBean>() {
            @Override
            public void onResponse(NewsBean newsBean) {
                if (mView == null) {
                    return;
                }
                mView.dismissDetailLoading();
                mView.showVideoInfo(newsBean);
            }

            @Override
            public void onFailure(int errorNo, String strMsg, Throwable throwable) {
                if (mView == null) {
                    return;
                }
                // On failure only the no-network prompt appears, and showVideoInfo is never
                // called.
                ToastUtil.showTextViewPrompt(R.string.not_net);
                mView.dismissDetailLoading();
            }
        });
    }

    @Override
    public void getRecommend(String currentId) {
        // Passes 3, currentId, start 0 and 2 to getRecommendList, whose parameters MainNetManager
        // defines. A failure is ignored, and the view gets no recommendation section.
        MainNetManager.getInstance().getRecommendList(3, currentId,
                0L, 2, new HttpResponseCallback<List<NewsBean>>() {
                    @Override
                    public void onResponse(List<NewsBean> newsList) {
                        if (mView == null) {
                            return;
                        }
                        mView.showRecommend(newsList);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg, Throwable throwable) {

                    }
                });
    }

    @Override
    public void getCommentList(String videoId) {
        // A failed load leaves the shown comment list untouched.
        UserNetManager.getInstance().getComment(videoId, new HttpResponseCallback<List<CommentBean>>() {
            @Override
            public void onResponse(List<CommentBean> list) {
                if (mView == null) {
                    return;
                }
                mView.showCommentList(list);
            }

            @Override
            public void onFailure(int errorNo, String strMsg, Throwable throwable) {

            }
        });
    }

    @Override
    public void publishComment(String videoId, String parentId, String comment_info) {
        mView.showDetailLoading(true);
        // Success shows only a prompt, and the new comment is not added to the list already on
        // screen.
        UserNetManager.getInstance().addComment(videoId, parentId, comment_info, new HttpResponseCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (mView == null) {
                    return;
                }
                mView.dismissDetailLoading();
                ToastUtil.showTextViewPrompt(R.string.comment_success_tip);
            }

            @Override
            public void onFailure(int errorNo, String strMsg, Throwable throwable) {
                if (mView == null) {
                    return;
                }
                mView.dismissDetailLoading();
                ToastUtil.showTextViewPrompt("评论失败");
            }
        });
    }

    @Override
    public void onDestroyPresenter() {
        mView = null;
    }
}
