/*
 * Contract for a video list screen. The View shows banners and pages of videos, and the Presenter
 * asks for them. The Model fetches them over the network and reports back through an
 * HttpResponseCallback.
 */
package com.prilevio.prilevio.video.contract;

import com.prilevio.prilevio.common.base.IBasePresenter;
import com.prilevio.prilevio.common.base.IBaseView;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.main.bean.BannerBean;
import com.prilevio.prilevio.main.bean.NewsBean;

import java.util.List;

public interface VideoContract {

    interface View extends IBaseView<Presenter> {

        void showBanner(List<BannerBean> list);

        /**
         * isLoadMore is the value passed to the matching getVideoList request.
         */
        void showVideoList(List<NewsBean> list, boolean isLoadMore);
    }

    interface Presenter extends IBasePresenter<View> {

        void getBannerList();

        /**
         * classId and startPosition are passed to the model unchanged.
         */
        void getVideoList(String classId, long startPosition, boolean isLoadMore);
    }

    interface Model {

        void getBannerList(int type, HttpResponseCallback<List<BannerBean>> callback);

        void getVideoList(String classId, long startPosition,
                          int limit, HttpResponseCallback<List<NewsBean>> callback);
    }
}
