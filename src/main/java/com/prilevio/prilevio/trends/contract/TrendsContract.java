/*
 * Defines the three layers of the trends feed. The view renders the list, updates one item and
 * launches camera or gallery pickers. The presenter reacts to user actions, permission results and
 * activity results. The model's network calls report back through HttpResponseCallback. The
 * presenter owns a model and calls into the view, and the view forwards permission and activity
 * results back to the presenter.
 */
package com.prilevio.prilevio.trends.contract;

import android.content.Intent;

import com.prilevio.prilevio.common.base.IBasePresenter;
import com.prilevio.prilevio.common.base.IBaseView;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.trends.bean.TrendsBean;
import com.prilevio.prilevio.trends.bean.TrendsListBean;

import java.util.List;

public interface TrendsContract {

    interface View extends IBaseView<Presenter> {

        void showTrendsList(List<TrendsBean> trendsList, boolean pullUp);

        void updateTrends(TrendsBean trendsBean, int position);

        void takePhoto(int requestCode);

        void choosePicture(int requestCode);

        void chooseVideo(int requestCode);

        /**
         * TrendsPresenter opens the camera or a picker only when this returns true for the
         * requested permissions.
         */
        boolean checkPermissions(String... permission);
    }

    interface Presenter extends IBasePresenter<View> {

        void getTrendsList(long page, boolean pullUp);

        void showOperateDialog();

        void focusTrends(TrendsBean trendsBean, int position);

        void onReport(TrendsBean trendsBean, int reasonType, String content);

        void onPermissionGranted(List<String> permissionList);

        void onPermissionDenied(List<String> permissionList);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface Model {

        void getTrendsList(long page, HttpResponseCallback<List<TrendsBean>> calllback);

        void getMyTrendsList(long page, HttpResponseCallback<TrendsListBean> callback);

        void addPublish(String content, int contentType, List<String> pictureList, HttpResponseCallback<String> callback);

        /**
         * TrendsPresenter.focusTrends sends flag 1 to add an upvote and 0 to withdraw one.
         */
        void upVoteTrends(long id, int flag, HttpResponseCallback<String> callback);

        void report(long targetId,
                    int targetType,
                    int reasonType,
                    String reasonDesc,
                    HttpResponseCallback<String> callback);
    }
}
