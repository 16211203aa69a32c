package com.prilevio.prilevio.main.contract;

import com.prilevio.prilevio.common.base.IBasePresenter;
import com.prilevio.prilevio.common.base.IBaseView;
import com.prilevio.prilevio.main.bean.CommentBean;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.bean.NewsInfo;

import java.util.List;

/**
 * 咨询详情
 */

public interface NewsDetailContract {

    /**
     * Detail, recommendations and comments each arrive through a separate call, so they can be
     * shown in any order.
     */
    interface View extends IBaseView<Presenter> {

        /**
         * 咨询详情数据
         *
         * @param newsInfo
         */
        void showNewsDetail(NewsInfo newsInfo);


        /**
         * 推荐的咨询列表
         *
         * @param newsBeanList
         */
        void showRecommend(List<NewsBean> newsBeanList);

        /**
         * 评论列表
         *
         * @param commentBeanList
         */
        void showCommentList(List<CommentBean> commentBeanList);

        /**
         * loading
         *
         * @param isRefresh
         */
        void showDetailLoading(boolean isRefresh);

        /**
         * Ends the loading state started by showDetailLoading.
         */
        void dismissDetailLoading();
    }


    interface Presenter extends IBasePresenter<View> {

        void getNewsDetail(String news_id);

        void getRecommend(String newsId);

        void getCommentList(String news_id);

        /**
         * Takes both the news id and the user id. The comment text is passed as entered.
         */
        void publishComment(String newsId, String userId, String comment);
    }


}
