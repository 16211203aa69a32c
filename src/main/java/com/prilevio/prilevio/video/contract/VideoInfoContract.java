/*
 * Contract for a video detail screen. The presenter loads one video, its recommendations and its
 * comments, posts new comments, and pushes each result to the View. The View also shows and hides
 * a loading indicator around the detail and publish requests.
 */
package com.prilevio.prilevio.video.contract;

import com.prilevio.prilevio.common.base.IBasePresenter;
import com.prilevio.prilevio.common.base.IBaseView;
import com.prilevio.prilevio.main.bean.CommentBean;
import com.prilevio.prilevio.main.bean.NewsBean;

import java.util.List;

public interface VideoInfoContract {

    interface View extends IBaseView<Presenter> {

        void showVideoInfo(NewsBean bean);

        void showRecommend(List<NewsBean> data);

        void showCommentList(List<CommentBean> list);

        void showDetailLoading(final boolean cancelable);

        void dismissDetailLoading();
    }

    interface Presenter extends IBasePresenter<View> {

        void getVideoInfo(String videoId);

        void getRecommend(String currentId);

        void getCommentList(String videoId);

        void publishComment(String videoId, String parentId, String comment_info);

    }
}
