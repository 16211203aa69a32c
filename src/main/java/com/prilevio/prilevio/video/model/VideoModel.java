package com.prilevio.prilevio.video.model;

import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.main.bean.BannerBean;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.manager.net.MainNetManager;
import com.prilevio.prilevio.manager.net.VideoNetManager;
import com.prilevio.prilevio.video.contract.VideoContract;

import java.util.List;

/**
 * Thin delegate to the network singletons. type and limit are passed through unchanged, and the
 * results arrive through the callback.
 */
public class VideoModel implements VideoContract.Model {

    @Override
    public void getBannerList(int type, HttpResponseCallback<List<BannerBean>> callback) {
        MainNetManager.getInstance().getBannerList(type, callback);
    }

    @Override
    public void getVideoList(String classId, long startPosition, int limit,
                             HttpResponseCallback<List<NewsBean>> callback) {
        VideoNetManager.getInstance().getVideoList(classId, startPosition, limit, callback);
    }
}
