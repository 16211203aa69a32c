/*
 * Fetches pages of video items and a single video's details from the server through one shared
 * instance. Both methods build an optional parameter map, send a GET through the shared client and
 * treat an empty body or a transport error as a failure. Otherwise the base class's parse helpers
 * map the body to NewsBean values for the callback.
 */
package com.prilevio.prilevio.manager.net;

import android.text.TextUtils;

import com.prilevio.prilevio.common.net.HttpCallback;
import com.prilevio.prilevio.common.net.HttpClient;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.main.bean.NewsBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoNetManager extends BaseNetManger {
    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance
     * publishes a fully built object.
     */
    private static volatile VideoNetManager sInstance;
    /**
     * 获取视频列表
     */
    private String GET_VIDEO_LIST = "api/video/list";
    /**
     * 获取视频详情
     */
    private String GET_VIDEO_INFO = "api/video/info";

    private VideoNetManager() {
    }

    /**
     * The outer check avoids locking after creation; the inner one keeps two racing threads from
     * each building an instance.
     */
    public static VideoNetManager getInstance() {
        if (sInstance == null) {
            synchronized (VideoNetManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoNetManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 获取视频列表
     *
     * @param classId       分类
     * @param startPosition 开始位置
     * @param limit         分页大小
     * @param callback      callback
     */
    public void getVideoList(String classId, long startPosition,
                             int limit, HttpResponseCallback<List<NewsBean>> callback) {
        // With an empty classId the request goes out with no classid parameter at all.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(classId)) {
            params.put("classid", classId);
        }
        // Paging values are sent as decimal text; startPosition 20 and limit 10 become "20" and
        // "10", with no range check here.
        params.put("startPosition", String.valueOf(startPosition));
        params.put("limit", String.valueOf(limit));
        String url = mBaseUrl + GET_VIDEO_LIST;
        mClient.call(HttpClient.Method.GET, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }

                // parseListResult maps the response data into a list of NewsBean.
                parseListResult(s, callback, NewsBean.class);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable throwable) {
                if (callback != null) {
                    callback.onCallFailure(errorCode, errorMsg, throwable);
                }
            }
        });
    }

    /**
     * 获取视频详情
     *
     * @param id       id
     * @param callback callback
     */
    public void getVideoInfo(String id, HttpResponseCallback<NewsBean> callback) {
        Map<String, String> params = new HashMap<>();
        // Unlike the user requests, an empty id does not stop the call; the request is sent
        // without an id parameter.
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        String url = mBaseUrl + GET_VIDEO_INFO;
        mClient.call(HttpClient.Method.GET, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }

                // parseResult maps the response data into a single NewsBean.
                parseResult(s, callback, NewsBean.class);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable throwable) {
                if (callback != null) {
                    callback.onCallFailure(errorCode, errorMsg, throwable);
                }
            }
        });
    }
}
