/*
 * Fetches banners and pages of videos through VideoModel and hands them to the view, keeping a
 * JSON copy of each in SharePreferenceUtils. A successful response is saved before the view check,
 * so the cache is refreshed even after onDestroyPresenter has cleared mView. A failed request
 * falls back to that cached copy. onDestroyPresenter also drops mModel, so the presenter must not
 * be used again afterwards.
 */
package com.prilevio.prilevio.video.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.GsonParameterizedType;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.bean.BannerBean;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.video.contract.VideoContract;
import com.prilevio.prilevio.video.model.VideoModel;

import java.util.List;

public class VideoPresenter implements VideoContract.Presenter {

    private VideoContract.View mView;
    private VideoContract.Model mModel;

    public VideoPresenter(VideoContract.View view) {
        mView = view;
        mModel = new VideoModel();
    }

    @Override
    public void getBannerList() {
        mModel.getBannerList(2, new HttpResponseCallback<List<BannerBean>>() {
            @Override
            public void onResponse(List<BannerBean> bannerList) {
                SharePreferenceUtils.getInstance().putVideoBannerCache(new Gson().toJson(bannerList));
                if (mView == null) {
                    return;
                }
                mView.showBanner(bannerList);
            }

            @Override
            public void onFailure(int errorNo, String strMsg, Throwable throwable) {
                // With no cached banners nothing is shown, and the view keeps what it already had.
                String videoBannerCache = SharePreferenceUtils.getInstance().getVideoBannerCache();
                if (!TextUtils.isEmpty(videoBannerCache)) {
                    List<BannerBean> list = new Gson().fromJson(videoBannerCache,
                            new GsonParameterizedType(BannerBean.class));
                    if (mView == null) {
                        return;
                    }
                    mView.showBanner(list);
                }
            }
        });
    }

    @Override
    public void getVideoList(String classId, long startPosition, final boolean isLoadMore) {
        // Each page asks the model for up to 15 items, starting at startPosition.
        mModel.getVideoList(classId, startPosition, 15, new HttpResponseCallback<List<NewsBean>>() {
            @Override
            public void onResponse(List<NewsBean> list) {
                // Only the first page is cached, so the cache holds the top of the list and not
                // the last page loaded.
                if (!isLoadMore) {
                    SharePreferenceUtils.getInstance().putVideoListCache(new Gson().toJson(list));
                }
                if (mView == null) {
                    return;
                }
                mView.showVideoList(list, isLoadMore);
            }

            @Override
            public void onFailure(int errorNo, String strMsg, Throwable throwable) {
                List<NewsBean> list = null;
                // A failed load-more never reads the cache, so the view gets null. A failed first
                // page gets the cached list, or null when there is none. The view is called in
                // either case.
                if (!isLoadMore) {
                    String videoListCache = SharePreferenceUtils.getInstance().getVideoListCache();
                    if (!TextUtils.isEmpty(videoListCache)) {
                        list = new Gson().fromJson(videoListCache,
                                new GsonParameterizedType(NewsBean.class));
                    }
                }
                if (mView == null) {
                    return;
                }
                mView.showVideoList(list, isLoadMore);
            }
        });
    }

    @Override
    public void onDestroyPresenter() {
        mView = null;
        mModel = null;
    }

}
