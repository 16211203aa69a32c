/*
 * Exposes the app's news-related server endpoints through one lazily created instance. Each public
 * method builds a query map, sends a GET to the base URL plus its path through the inherited
 * client, and handles the reply the same way. An empty body fails with code -1; any other body
 * goes to parseResult or parseListResult depending on whether one object or a list is expected.
 * Transport failures are passed to the caller's callback unchanged, and every callback call is
 * skipped when the callback is null.
 */
package com.prilevio.prilevio.manager.net;

import android.text.TextUtils;

import com.prilevio.prilevio.common.net.HttpCallback;
import com.prilevio.prilevio.common.net.HttpClient;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.main.bean.BannerBean;
import com.prilevio.prilevio.main.bean.CategoryBean;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.bean.NewsInfo;
import com.prilevio.prilevio.main.bean.StartUpBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainNetManager extends BaseNetManger {

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it outside the lock.
     */
    private static volatile MainNetManager sInstance;

    /**
     * Double-checked locking: only the first callers take the lock, and the second null check
     * stops two of them from each creating an instance.
     */
    public static MainNetManager getInstance() {
        if (sInstance == null) {
            synchronized (MainNetManager.class) {
                if (sInstance == null) {
                    sInstance = new MainNetManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so the only instance comes from getInstance; the base constructor gives it one
     * client and one Gson shared by every request.
     */
    private MainNetManager() {

    }

    /**
     * 获取banner图
     */
    private String GET_BANNER_LIST = "api/carousel/list";
    /**
     * The banner type is always sent as a query parameter, for example type=1.
     */
    public void getBannerList(int type, final HttpResponseCallback<List<BannerBean>> callback) {
        Map<String, String> mps = new HashMap<>();
        mps.put("type", String.valueOf(type));
        mClient.call(HttpClient.Method.GET, mBaseUrl + GET_BANNER_LIST, mps, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                // This repeats the base parser's empty-body check with the same -1 failure result.
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }
                parseListResult(s, callback, BannerBean.class);

            }

            // Network-level failures keep their own error number, message and throwable.
            @Override
            public void onFailure(int errNo, String msg, Throwable e) {
                if (callback != null) {
                    callback.onCallFailure(errNo, msg, e);
                }
            }
        });
    }

    private String GET_CAGETORY = "api/category/news";
    public void getCategory(final HttpResponseCallback<List<CategoryBean>> callback) {
        // Passes null instead of a parameter map because this endpoint takes no query parameters.
        mClient.call(HttpClient.Method.GET, mBaseUrl + GET_CAGETORY, null, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }
                parseListResult(s, callback, CategoryBean.class);
            }

            @Override
            public void onFailure(int errNo, String msg, Throwable e) {
                if (callback != null) {
                    callback.onCallFailure(errNo, msg, e);
                }
            }
        });
    }

    private String GET_NEWS_LIST = "api/news/list";
    /**
     * classid is put in even when null or empty. startPosition and limit page through the list;
     * for example, 0 and 20 request the first twenty items.
     */
    public void getNewsList(String classId, long startPosition, int limit, final HttpResponseCallback<List<NewsBean>> callback) {
        Map<String, String> mps = new HashMap<>();
        mps.put("classid", classId);
        mps.put("startPosition", String.valueOf(startPosition));
        mps.put("limit", String.valueOf(limit));
        mClient.call(HttpClient.Method.GET, mBaseUrl + GET_NEWS_LIST, mps, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }
                parseListResult(s, callback, NewsBean.class);
            }

            @Override
            public void onFailure(int errNo, String msg, Throwable e) {
                if (callback != null) {
                    callback.onCallFailure(errNo, msg, e);
                }
            }
        });

    }

    private String GET_NEWS_INFO = "api/news/info";
    public void getNewsInfo(String newsId, final HttpResponseCallback<NewsInfo> callback) {
        Map<String, String> mps = new HashMap<>();
        // An empty id is left out of the query, but the request is still sent.
        if (!TextUtils.isEmpty(newsId)) {
            mps.put("id", newsId);
        }
        mClient.call(HttpClient.Method.GET, mBaseUrl + GET_NEWS_INFO, mps, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }
                // The article detail is a single object, so parseResult is used instead of the
                // list parser.
                parseResult(s, callback, NewsInfo.class);

            }

            @Override
            public void onFailure(int errNo, String msg, Throwable e) {
                if (callback != null) {
                    callback.onCallFailure(errNo, msg, e);
                }
            }
        });

    }

    private String GET_RECOMMEND_LIST = "api/recommend/list";
    public void getRecommendList(int type, String classid, long startPosition, int limit, final HttpResponseCallback<List<NewsBean>> callback) {
        Map<String, String> mps = new HashMap<>();
        // type is sent only when positive and classid only when non-empty; for example, type 0
        // with an empty classid sends just startPosition and limit.
        if (type > 0) {
            mps.put("type", String.valueOf(type));
        }
        if (!TextUtils.isEmpty(classid)) {
            mps.put("classid", classid);
        }
        mps.put("startPosition", String.valueOf(startPosition));
        mps.put("limit", String.valueOf(limit));
        mClient.call(HttpClient.Method.GET, mBaseUrl + GET_RECOMMEND_LIST, mps, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }
                parseListResult(s, callback, NewsBean.class);
            }

            @Override
            public void onFailure(int errNo, String msg, Throwable e) {
                if (callback != null) {
                    callback.onCallFailure(errNo, msg, e);
                }
            }
        });

    }

    private String GET_STARTTUP = "api/carousel/startup";
    /**
     * The startup data is one object, decoded with parseResult, and the request takes no
     * parameters.
     */
    public void getStartUp(final HttpResponseCallback<StartUpBean> callback) {
        mClient.call(HttpClient.Method.GET, mBaseUrl + GET_STARTTUP, null, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }
                parseResult(s, callback, StartUpBean.class);

            }

            @Override
            public void onFailure(int errNo, String msg, Throwable e) {
                if (callback != null) {
                    callback.onCallFailure(errNo, msg, e);
                }
            }
        });

    }
}
