/*
 * Loads one page of a topic's items for its view. It shows a loading indicator and requests
 * fifteen items from TopicNetManager. When the callback arrives, it hides the indicator and passes
 * the list to the view, or null on failure. Clearing the view in onDestroyPresenter makes late
 * callbacks do nothing.
 */
package com.prilevio.prilevio.topic.presenter;

import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.manager.net.TopicNetManager;
import com.prilevio.prilevio.topic.contract.TopicListContract;

import java.util.List;

public class TopicListPresenter implements TopicListContract.Presenter {

    private TopicListContract.View mView;

    public TopicListPresenter(TopicListContract.View view) {
        mView = view;
    }

    @Override
    public void getTopicList(String topicId, final long actionTime, final boolean pullUp) {
        mView.showDetailLoading(true);
        TopicNetManager.getInstance().getTopicList(topicId, actionTime,15, new HttpResponseCallback<List<NewsBean>>() {
            @Override
            public void onResponse(List<NewsBean> response) {
                if (mView != null) {
                    mView.dismissDetailLoading();
                    mView.showTopicList(response, pullUp);
                }
            }
            @Override
            public void onFailure(int errCode, String errMsg, Throwable e) {
                if (mView != null) {
                    mView.dismissDetailLoading();
                    // Null tells the view that the page failed, because showTopicList has no error
                    // argument.
                    mView.showTopicList(null, pullUp);
                }
            }
        });
    }

    @Override
    public void onDestroyPresenter() {
        mView = null;
    }
}
