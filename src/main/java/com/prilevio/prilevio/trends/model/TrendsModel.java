/*
 * Implements the trends model without state by forwarding each call to the TrendsNetManager
 * singleton, together with the caller's callback. Results reach the presenter only through that
 * callback, so any instance behaves like any other.
 */
package com.prilevio.prilevio.trends.model;

import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.manager.net.TrendsNetManager;
import com.prilevio.prilevio.trends.bean.TrendsBean;
import com.prilevio.prilevio.trends.bean.TrendsListBean;
import com.prilevio.prilevio.trends.contract.TrendsContract;

import java.util.List;

/**
 * Holds no fields, so each presenter can create its own instance in its constructor.
 */
public class TrendsModel implements TrendsContract.Model {
    @Override
    public void getTrendsList(long page, HttpResponseCallback<List<TrendsBean>> calllback) {

        TrendsNetManager.getInstance().getTrendsList(page, calllback);
    }

    @Override
    public void getMyTrendsList(long page, HttpResponseCallback<TrendsListBean> callback) {

        TrendsNetManager.getInstance().getMyTrendsList(page, callback);
    }

    @Override
    public void addPublish(String content, int contentType, List<String> pictureList, HttpResponseCallback<String> callback) {

        // The net manager's addTrends takes pictureList before contentType, the reverse of this
        // interface's order, so the arguments are reordered here.
        TrendsNetManager.getInstance().addTrends(content, pictureList, contentType, callback);
    }

    @Override
    public void upVoteTrends(long id, int flag, HttpResponseCallback<String> callback) {

        TrendsNetManager.getInstance().upVoteTrends(id, flag, callback);
    }

    @Override
    public void report(long targetId, int targetType, int reasonType, String reasonDesc, HttpResponseCallback<String> callback) {

        TrendsNetManager.getInstance().report(targetId, targetType, reasonType, reasonDesc, callback);
    }
}
