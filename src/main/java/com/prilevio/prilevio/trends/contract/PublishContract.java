/*
 * Declares both sides of publishing a trend: the presenter takes text, a content type and picture
 * paths, while the view shows loading progress and toasts and handles success.
 */
package com.prilevio.prilevio.trends.contract;

import com.prilevio.prilevio.common.base.IBasePresenter;
import com.prilevio.prilevio.common.base.IBaseView;

import java.util.List;

public interface PublishContract {

    interface View extends IBaseView<Presenter> {

        void handlePublishSuccess();

        void showLoading(boolean cancelable, int progress);

        void dismissLoading();

        void showToast(String msg);
    }

    interface Presenter extends IBasePresenter<View> {

        void publish(String content, int type, List<String> pictureList);

    }
}
