/*
 * Singleton that makes two GET calls on a fixed host: one for search hot words and one for a paged
 * search result list. Each call goes through the inherited mClient. An empty or null body becomes
 * onCallFailure(-1, "", new Throwable()), and any other body goes to the inherited parse helpers
 * together with the target bean class. Transport failures are passed on with their original code,
 * message and throwable, and every callback use allows a null callback.
 */
package com.prilevio.prilevio.manager.net;

import android.text.TextUtils;

import com.prilevio.prilevio.common.net.HttpCallback;
import com.prilevio.prilevio.common.net.HttpClient;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.search.bean.SearchHotword;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchNetManager extends BaseNetManger {

    private static volatile SearchNetManager sInstance;

    /**
     * Relative paths appended to the fixed host in each request method.
     */
    private String GET_HOTWORDS = "api/dict/hotwords";
    private String GET_SEARCH_LIST = "api/search/list";

    public static SearchNetManager getInstance() {
        if (sInstance == null) {
            synchronized (SearchNetManager.class) {
                if (sInstance == null) {
                    sInstance = new SearchNetManager();
                }
            }
        }
        return sInstance;
    }

    private SearchNetManager() {

    }

    /**
     * Sends no query parameters; parseResult maps the body to one SearchHotword object.
     */
    public void getHotwords(final HttpResponseCallback<SearchHotword> callback) {
        String url = "http://api.autofeed.example/" + GET_HOTWORDS;
        mClient.call(HttpClient.Method.GET, url, null, new HttpCallback<String>() {
            @Override
            public void onResponse(String result) {
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                } else {
                    parseResult(result, callback, SearchHotword.class);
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
     * The keyword is sent under the parameter name "title", and startPosition and limit are sent
     * as decimal strings; parseListResult maps the body to a list of NewsBean.
     */
    public void getSearchList(String keyword, long startPosition, int limit, final HttpResponseCallback<List<NewsBean>> callback) {
        String url = "http://api.autofeed.example/" + GET_SEARCH_LIST;
        Map<String, String> params = new HashMap<>();
        params.put("title", keyword);
        params.put("startPosition", String.valueOf(startPosition));
        params.put("limit", String.valueOf(limit));
        mClient.call(HttpClient.Method.GET, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String result) {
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
