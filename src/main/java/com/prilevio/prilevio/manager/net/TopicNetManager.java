/*
 * Singleton that fetches paged topic lists from a fixed host with GET through the inherited
 * mClient. Both getTopicList overloads call the same path with startPosition and limit, and one
 * also adds a parent id to narrow the list. An empty or null body becomes onCallFailure(-1, "",
 * new Throwable()), and any other body is parsed by the inherited parseListResult into NewsBean
 * items. Transport failures are passed on unchanged, and a null callback is tolerated throughout.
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

public class TopicNetManager extends BaseNetManger {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TopicNetManager sInstance;

    /**
     * Relative path shared by both overloads; each appends it to the fixed host.
     */
    private String GET_TOPIC_LIST = "api/topic/list";

    public static TopicNetManager getInstance() {
        if (sInstance == null) {
            synchronized (TopicNetManager.class) {
                if (sInstance == null) {
                    sInstance = new TopicNetManager();
                }
            }
        }
        return sInstance;
    }

    private TopicNetManager() {

    }

    /**
     * Unfiltered form: it sends only paging, with startPosition and limit as decimal strings.
     */
    public void getTopicList(long startPosition, int limit, final HttpResponseCallback<List<NewsBean>> callback) {
        String url = "http://api.autofeed.example/" + GET_TOPIC_LIST;
        Map<String, String> params = new HashMap<>();
        params.put("startPosition", String.valueOf(startPosition));
        params.put("limit", String.valueOf(limit));
        mClient.call(HttpClient.Method.GET, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String result) {
                // An empty body is reported as failure code -1 with an empty message, not passed
                // to the parser.
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                } else {
                    parseListResult(result, callback, NewsBean.class);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {
                if (callback != null) {
                    callback.onCallFailure(errCode, errMsg, throwable);
                }
            }
        });
    }

    /**
     * Identical to the unfiltered form apart from the extra "parentid" parameter, which is put
     * into the map exactly as given.
     */
    public void getTopicList(String parentId, long startPosition, int limit, final HttpResponseCallback<List<NewsBean>> callback) {
        String url = "http://api.autofeed.example/" + GET_TOPIC_LIST;
        Map<String, String> params = new HashMap<>();
        params.put("parentid", parentId);
        params.put("startPosition", String.valueOf(startPosition));
        params.put("limit", String.valueOf(limit));
        mClient.call(HttpClient.Method.GET, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String result) {
                // Same empty-body rule as the unfiltered overload, so the two report failures the
                // same way.
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                } else {
                    parseListResult(result, callback, NewsBean.class);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {
                if (callback != null) {
                    callback.onCallFailure(errCode, errMsg, throwable);
                }
            }
        });
    }
}
