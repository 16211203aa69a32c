/*
 * Loads pages of the topic overview through TopicModel. It keeps the first page as JSON in shared
 * preferences so that the page can still be shown when a refresh fails. Pull-up loads are never
 * cached or read from the cache. Both callbacks check the view for null, because
 * onDestroyPresenter clears it while a request may still be pending.
 */
package com.prilevio.prilevio.topic.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.GsonParameterizedType;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.topic.contract.TopicContract;
import com.prilevio.prilevio.topic.model.TopicModel;

import java.util.List;

public class TopicPresenter implements TopicContract.Presenter {

    private TopicContract.Model mModel;
    private TopicContract.View mView;

    public TopicPresenter(TopicContract.View view){
        mView = view;
        mModel = new TopicModel();
    }

    @Override
    public void getTopicList(long actionTime, final boolean pullUp) {
        mModel.getTopicList(actionTime,15,new HttpResponseCallback<List<NewsBean>>() {

            @Override
            public void onResponse(List<NewsBean> response) {
                // Only a refresh (pullUp false) stores the page, and it does so even when the view
                // is already gone.
                if (!pullUp) {
                    String json = new Gson().toJson(response);
                    SharePreferenceUtils.getInstance().putTopicListCache(json);
                }
                if (mView != null) {
                    mView.showTopicList(response,pullUp);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable e) {
                List<NewsBean> response = null;
                if (!pullUp) {
                    String json = SharePreferenceUtils.getInstance().getTopicListCache();
                    if (!TextUtils.isEmpty(json)) {
                        // The cached JSON is parsed as a list of NewsBean through
                        // GsonParameterizedType. An empty or missing cache leaves response null.
                        response = new Gson().fromJson(json,new GsonParameterizedType(NewsBean.class));
                    }
                }
                if (mView != null) {
                    mView.showTopicList(response, pullUp);
                }
            }
        });
    }

    @Override
    public void onDestroyPresenter() {
        mView = null;
        mModel = null;
    }
}
