/*
 * Loads a paged trends list through TrendsModel and hands each page to the view. A refresh (pullUp
 * false) restarts at page 1 and stores the whole response in SharePreferenceUtils as JSON. A
 * failed refresh falls back to that cached copy. Pull-up loads advance from the page number and
 * page count that the last response reported. Every loaded item is given the user profile stored
 * in preferences. After onDestroyPresenter the view and model are cleared, so later calls and late
 * callbacks do nothing.
 */
package com.prilevio.prilevio.trends.presnter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.utils.TaskDispatcher;
import com.prilevio.prilevio.mine.bean.UserInfo;
import com.prilevio.prilevio.trends.bean.TrendsBean;
import com.prilevio.prilevio.trends.bean.TrendsListBean;
import com.prilevio.prilevio.trends.contract.MyTrendsContract;
import com.prilevio.prilevio.trends.contract.TrendsContract;
import com.prilevio.prilevio.trends.model.TrendsModel;

import java.util.List;

public class MyTrendsPresenter implements MyTrendsContract.Presenter {

    private MyTrendsContract.View mView;
    /**
     * Page number and page count from the last successful response. Both start at 0, so a pull-up
     * before any load finds page 1 above 0 pages and reports no more data.
     */
    private int mCurrentPage;
    private int mTotalPage;
    private TrendsContract.Model mModel;

    public MyTrendsPresenter(MyTrendsContract.View view) {
        this.mView = view;
        mModel = new TrendsModel();
    }

    @Override
    public void getMyTrendsList(boolean pullUp) {
        if (mModel == null) {
            return;
        }
        if (!pullUp) {
            mCurrentPage = 0;
        }
        final int nextPage = mCurrentPage + 1;
        // Example: after page 3 of 3, a pull-up computes nextPage 4, which exceeds mTotalPage. The
        // view then gets a null list, posted to the main thread after 200 ms, instead of a network
        // request.
        if (pullUp && nextPage > mTotalPage) {
            //no more data
            TaskDispatcher.postMainDelayed(() -> {
                if (mView != null) {
                    mView.showTrendsList(null, true);
                }
            }, 200L);
            return;
        }
        mModel.getMyTrendsList(nextPage, new HttpResponseCallback<TrendsListBean>() {
            @Override
            public void onResponse(TrendsListBean response) {
                // The stored profile is parsed once per response, and that same object is set on
                // every item; it is null when nothing is stored.
                UserInfo userInfo = bindUserInfo();
                List<TrendsBean> list = response == null ? null : response.getList();
                if (list != null && !list.isEmpty()) {
                    for (TrendsBean trendsBean : list) {
                        trendsBean.setUser(userInfo);
                    }
                }
                // Only a refresh writes the cache, and a refresh always requests page 1, so the
                // cache holds a first-page response.
                if (!pullUp) {
                    //replace the cache if not pullUp
                    SharePreferenceUtils.getInstance().putMyTrendsListCache(new Gson().toJson(response));
                }
                if (response != null) {
                    // Page state moves only on a response. After a failed pull-up the next pull-up
                    // requests the same page again.
                    mCurrentPage = response.getPageNum();
                    mTotalPage = response.getPages();
                }
                if (mView != null) {
                    mView.showTrendsList(list, pullUp);
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                // A failed pull-up shows a null list; a failed refresh shows the cached first page
                // when one is stored.
                TrendsListBean bean = null;
                if (!pullUp) {
                    //get the cache if not pullUp
                    String trendsBeanList = SharePreferenceUtils.getInstance().getMyTrendsListCache();
                    if (!TextUtils.isEmpty(trendsBeanList)) {
                        bean = new Gson().fromJson(trendsBeanList, TrendsListBean.class);
                    }

                }
                if (mView != null) {
                    mView.showTrendsList(bean == null ? null : bean.getList(), pullUp);
                }
            }
        });
    }

    private UserInfo bindUserInfo() {
        String userInfo = SharePreferenceUtils.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            return new Gson().fromJson(userInfo, UserInfo.class);
        } else {
            return null;
        }
    }

    @Override
    public void onDestroyPresenter() {
        mView = null;
        mModel = null;
    }
}
