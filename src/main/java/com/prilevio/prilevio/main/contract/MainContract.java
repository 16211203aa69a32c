package com.prilevio.prilevio.main.contract;

import com.prilevio.prilevio.common.base.IBasePresenter;
import com.prilevio.prilevio.common.base.IBaseView;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.main.bean.BannerBean;
import com.prilevio.prilevio.main.bean.CategoryBean;

import java.util.List;

/**
 * 主页模块接口
 */

public interface MainContract {


    /**
     * Data source for the home screen. Each call reports its result through the callback instead
     * of returning it, so results arrive after the call has returned.
     */
    interface Model {

        /**
         * 读取或者获取banner列表
         *
         * @param type
         * @param httpResponseCallback
         */
        void getBannerList(int type, HttpResponseCallback<List<BannerBean>> httpResponseCallback);

        /**
         * 获取分类列表
         *
         * @param httpResponseCallback
         */
        void getCategory(HttpResponseCallback<List<CategoryBean>> httpResponseCallback);


    }

    /**
     * Home screen view, typed to its Presenter so that each side can refer to the other.
     */
    interface View extends IBaseView<Presenter> {


        /**
         * 显示分类导航
         *
         * @param categoryBeanList
         */
        void showCategory(List<CategoryBean> categoryBeanList);


        /**
         * 显示banner
         *
         * @param bannerBeanList
         */
        void showBanner(List<BannerBean> bannerBeanList);

        /**
         * 白天黑夜模式
         */
        void changeSkin();

        /***
         * 切换颜色
         */
        void setSearchColor();
    }


    /**
     * Unlike Model.getBannerList, these take no type argument, so the banner type to request is
     * chosen inside the implementation.
     */
    interface Presenter extends IBasePresenter<View> {


        /***
         * 读取banner
         *
         */
        void getBannerList();

        /**
         * 获取顶部分类切换
         */
        void getCategory();



    }


}
