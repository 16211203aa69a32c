/*
 * Pairs a view that shows a paged trends list with a presenter that loads it; pullUp marks a
 * next-page load rather than a refresh.
 */
package com.prilevio.prilevio.trends.contract;

import com.prilevio.prilevio.common.base.IBasePresenter;
import com.prilevio.prilevio.common.base.IBaseView;
import com.prilevio.prilevio.trends.bean.TrendsBean;

import java.util.List;

public interface MyTrendsContract {

    interface View extends IBaseView<Presenter> {

        void showTrendsList(List<TrendsBean> trendsList, boolean pullUp);
    }

    interface Presenter extends IBasePresenter<View> {

        void getMyTrendsList(boolean pullUp);
    }
}
