/*
 * Serves the main screen's model by passing each request unchanged to the MainNetManager
 * singleton, which returns the banner or category list through the given callback; the model keeps
 * no state of its own.
 */
package com.prilevio.prilevio.main.model;

import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.main.bean.BannerBean;
import com.prilevio.prilevio.main.bean.CategoryBean;
import com.prilevio.prilevio.main.contract.MainContract;
import com.prilevio.prilevio.manager.net.MainNetManager;

import java.util.List;

public class MainModel implements MainContract.Model {
    @Override
    public void getBannerList(int type, HttpResponseCallback<List<BannerBean>> callBack) {
        MainNetManager.getInstance().getBannerList(type, callBack);
    }

    @Override
    public void getCategory(HttpResponseCallback<List<CategoryBean>> callBack) {
        MainNetManager.getInstance().getCategory(callBack);
    }
}
