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
         * @param cancelable
         */
        void showDetailLoading(boolean cancelable);

        /**
         * Ends the loading state started by showDetailLoading.
         */
        void dismissDetailLoading();
    }


    interface Presenter extends IBasePresenter<View> {

        void getNewsDetail(String news_id);

        void getRecommend(String classId);

        void getCommentList(String news_id);

        /**
         * Takes the news id and the id of the comment replied to. The comment text is passed as
         * entered.
         */
        void publishComment(String newsId, String parentId, String comment);
    }


}
