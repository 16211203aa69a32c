/*
 * Drives the main screen: it loads banners and categories through MainModel, saves the last good
 * result of each as JSON in shared preferences, and shows that saved copy when a request fails. It
 * also listens on RxBus for skin-change broadcasts and tells the view to restyle.
 * onDestroyPresenter clears the view, and every callback checks it for null, so results that
 * arrive afterwards are dropped.
 */
package com.prilevio.prilevio.main.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.GsonParameterizedType;
import com.prilevio.prilevio.common.utils.RxBus;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.bean.BannerBean;
import com.prilevio.prilevio.main.bean.CategoryBean;
import com.prilevio.prilevio.main.contract.MainContract;
import com.prilevio.prilevio.main.model.MainModel;
import com.prilevio.prilevio.mine.view.ChangeSkinActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainPresenter implements MainContract.Presenter {
    private MainContract.View mView;
    private MainContract.Model mModel;

    /**
     * Holds the RxBus subscription so that onDestroyPresenter can release it in one call.
     */
    private CompositeSubscription mSubcription;

    public MainPresenter(MainContract.View view) {
        this.mView = view;
        this.mModel = new MainModel();
        initRx();
    }

    private void initRx() {
        mSubcription = new CompositeSubscription();
        // Only Intents whose action equals ChangeSkinActivity.CHANGE_SKIN pass the filter, and
        // changeSkin then runs on the Android main thread, where view updates belong; onError and
        // onCompleted do nothing.
        Subscription subscription = RxBus.getInstance().toObservable(Intent.class).filter(intent -> intent != null && TextUtils.equals(intent.getAction(), ChangeSkinActivity.CHANGE_SKIN)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Intent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Intent intent) {
                if (null != mView) {
                    mView.changeSkin();
                }
            }
        });
        mSubcription.add(subscription);
    }

    @Override
    public void getBannerList() {
        // Asks for banner type 1. On success the list is saved before it is shown, so a later
        // failure can still show the last good result; on a failure with no saved copy the view is
        // not called at all.
        mModel.getBannerList(1, new HttpResponseCallback<List<BannerBean>>() {
            @Override
            public void onResponse(List<BannerBean> result) {
                SharePreferenceUtils.getInstance().putMainBannerCache(new Gson().toJson(result));
                if (null != mView) {
                    mView.showBanner(result);
                }
            }

            @Override
            public void onFailure(int errorNo, String msg, Throwable t) {
                String cache = SharePreferenceUtils.getInstance().getMainBannerCache();
                if (!TextUtils.isEmpty(cache)) {
                    // Rebuilds the list from the JSON that onResponse wrote.
                    List<BannerBean> bannerBeans = new Gson().fromJson(cache, new GsonParameterizedType(BannerBean.class));
                    if (null != mView) {
                        mView.showBanner(bannerBeans);
                    }
                }
            }
        });
    }

    @Override
    public void getCategory() {
        mModel.getCategory(new HttpResponseCallback<List<CategoryBean>>() {
            @Override
            public void onResponse(List<CategoryBean> result) {
                if (null == result) {
                    result = new ArrayList<>();
                }
                // The cache is written before the synthetic entry goes in, so the stored list
                // holds only server categories; the failure path adds the entry itself and so
                // never ends up with two of them.
                SharePreferenceUtils.getInstance().putMainCategoryCache(new Gson().toJson(result));
                // Index 0 always gets a synthetic category with id "-1", so the view sees it
                // first; a server list of 3, for example, reaches showCategory as 4 entries.
                CategoryBean recommendCategory = new CategoryBean();
                recommendCategory.setId("-1");
                recommendCategory.setName("推荐");
                result.add(0, recommendCategory);
                if (mView != null) {
                    mView.showCategory(result);
                }
            }

            @Override
            public void onFailure(int errorNo, String msg, Throwable t) {
                String cache = SharePreferenceUtils.getInstance().getMainCategoryCache();
                List<CategoryBean> beans = null;
                if (!TextUtils.isEmpty(cache)) {
                    beans = new Gson().fromJson(cache, new GsonParameterizedType(CategoryBean.class));
                }
                // With no readable cache the list falls back to empty, so the view still gets a
                // one-element list that holds just the synthetic entry.
                if (null == beans) {
                    beans = new ArrayList<>();
                }
                CategoryBean recommendCategory = new CategoryBean();
                recommendCategory.setId("-1");
                recommendCategory.setName("推荐");
                beans.add(0, recommendCategory);
                if (null != mView) {
                    mView.showCategory(beans);
                }
            }
        });
    }

    @Override
    public void onDestroyPresenter() {
        // Clearing mView makes pending HTTP callbacks skip the view; unsubscribing stops the skin
        // events.
        mView = null;
        mModel = null;
        if (mSubcription != null) {
            mSubcription.unsubscribe();
            mSubcription = null;
        }
    }
}
