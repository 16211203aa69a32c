/*
 * Defines the three roles of the topic overview screen: a model that fetches a page of news items
 * through a callback, a view that shows a page, and a presenter that the view asks for a page.
 */
package com.prilevio.prilevio.topic.contract;

import com.prilevio.prilevio.common.base.IBasePresenter;
import com.prilevio.prilevio.common.base.IBaseView;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.main.bean.NewsBean;

import java.util.List;

public interface TopicContract {
    interface Model {
        /**
         * actionTime is the paging cursor, with 0 for the first page. TopicPresenter always passes
         * 15 as limit.
         */
        void getTopicList(long actionTime, int limit, HttpResponseCallback<List<NewsBean>> callback);
    }

    interface View extends IBaseView<Presenter> {
        void showTopicList(List<NewsBean> bean, boolean pull);
    }

    interface Presenter extends IBasePresenter<View> {
        void getTopicList(long actionTime, boolean pull);
    }
}
