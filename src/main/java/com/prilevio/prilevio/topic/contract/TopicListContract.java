/*
 * Defines the view and presenter for the screen that lists one topic's items, where the presenter
 * loads a page by topic id and the view shows a loading indicator around the request.
 */
package com.prilevio.prilevio.topic.contract;

import com.prilevio.prilevio.common.base.IBasePresenter;
import com.prilevio.prilevio.common.base.IBaseView;
import com.prilevio.prilevio.main.bean.NewsBean;

import java.util.List;

public interface TopicListContract {

    interface View extends IBaseView<Presenter> {

        void showTopicList(List<NewsBean> bean, boolean pull);

        // 显示详情加载
        void showDetailLoading(boolean cancelable);

        // 隐藏详情加载
        void dismissDetailLoading();
    }

    interface Presenter extends IBasePresenter<View> {
        void getTopicList(String topicId, long actionTime, boolean pull);
    }
}
