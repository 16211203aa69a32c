/*
 * Singleton for the trends feature, covering the public feed, the user's own paged trends, posting
 * a trend, upvoting and reporting, all against a fixed host through the inherited mClient. Reads
 * use GET and changes use POST. Every method handles the response the same way: an empty or null
 * body becomes onCallFailure(-1, "", new Throwable()), and any other body goes to the inherited
 * parseResult or parseListResult with the target class. Transport failures keep their original
 * code, message and throwable, and a null callback is allowed everywhere.
 */
package com.prilevio.prilevio.manager.net;

import android.text.TextUtils;

import com.prilevio.prilevio.common.net.HttpCallback;
import com.prilevio.prilevio.common.net.HttpClient;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.trends.bean.TrendsBean;
import com.prilevio.prilevio.trends.bean.TrendsListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrendsNetManager extends BaseNetManger {

    private static volatile TrendsNetManager sInstance;

    /**
     * Relative paths appended to the fixed host; the feed, the user's own trends, posting,
     * upvoting and reporting each use a separate endpoint.
     */
    private String GET_TRENDS_LIST = "api/trends/pub/flow";
    private String GET_MY_TRENDS_LIST = "api/trends/self/page";
    private String POST_ADD_TRENDS = "api/trends/add";
    private String POST_UPVOTE_TRENDS = "api/upvote/trends";
    private String POST_REPORT = "api/report/add";

    /**
     * Double-checked locking on the class; the volatile field keeps a half-built instance from
     * being seen.
     */
    public static TrendsNetManager getInstance() {
        if (sInstance == null) {
            synchronized (TrendsNetManager.class) {
                if (sInstance == null) {
                    sInstance = new TrendsNetManager();
                }
            }
        }
        return sInstance;
    }

    private TrendsNetManager() {

    }

    /**
     * The feed pages by a start position and sends no limit; the body is parsed as a list of
     * TrendsBean.
     */
    public void getTrendsList(long startPosition, final HttpResponseCallback<List<TrendsBean>> callback) {
        String url = "http://api.autofeed.example/" + GET_TRENDS_LIST;
        Map<String, String> params = new HashMap<>();
        // Zero or a negative value leaves out "startPosition" entirely, so the request carries no
        // paging parameter.
        if (startPosition > 0) {
            params.put("startPosition", String.valueOf(startPosition));
        }
        mClient.call(HttpClient.Method.GET, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String result) {
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                } else {
                    parseListResult(result, callback, TrendsBean.class);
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
     * Unlike the feed, this pages by page number, which is always sent, and parses one
     * TrendsListBean rather than a list.
     */
    public void getMyTrendsList(long pageNum, final HttpResponseCallback<TrendsListBean> callback) {
        String url = "http://api.autofeed.example/" + GET_MY_TRENDS_LIST;
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        mClient.call(HttpClient.Method.GET, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String result) {
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                } else {
                    parseResult(result, callback, TrendsListBean.class);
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
     * @param fileType 1：图片，2：视频
     */
    public void addTrends(String content, List<String> fileUrl, int fileType, final HttpResponseCallback<String> callback) {
        // The file URL list is flattened by CommonUtil.convertList2String into one "fileUrl"
        // parameter, and the content and numeric file type are sent alongside it. The body is
        // parsed as a plain String.
        String url = "http://api.autofeed.example/" + POST_ADD_TRENDS;
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("fileUrl", CommonUtil.convertList2String(fileUrl));
        params.put("fileType", String.valueOf(fileType));
        mClient.call(HttpClient.Method.POST, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String result) {
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                } else {
                    parseResult(result, callback, String.class);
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
     * 动态点赞
     *
     * @param status   0:点赞，1:取消点赞
     */
    public void upVoteTrends(long objectId, int status, final HttpResponseCallback<String> callback) {
        // Sends the trend id and the status code as decimal strings in a POST; the body is parsed
        // as a String.
        String url = "http://api.autofeed.example/" + POST_UPVOTE_TRENDS;
        Map<String, String> params = new HashMap<>();
        params.put("objectId", String.valueOf(objectId));
        params.put("status", String.valueOf(status));
        mClient.call(HttpClient.Method.POST, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String result) {
                // Empty responses count as failure here too, so a caller cannot treat an empty
                // reply as a successful vote.
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                } else {
                    parseResult(result, callback, String.class);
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
     * 举报接口
     *
     * @param targetId   目标ID：是用户评论的id，也是动态的id
     * @param targetType 目标类型：1：动态，2：评论，3：用户信息
     * @param type       举报类型：1欺诈2色情3反动4广告5隐私6反感的评论7其他
     * @param content    举报内容(限制字数)
     */
    public void report(long targetId, int targetType, int type, String content, final HttpResponseCallback<String> callback) {
        // All three ids and codes are sent as decimal strings and the content text is sent as
        // given. The body is parsed as a String.
        String url = "http://api.autofeed.example/" + POST_REPORT;
        Map<String, String> params = new HashMap<>();
        params.put("targetId", String.valueOf(targetId));
        params.put("targetType", String.valueOf(targetType));
        params.put("type", String.valueOf(type));
        params.put("content", content);
        mClient.call(HttpClient.Method.POST, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String result) {
                // An empty reply is reported as failure code -1, the same as every other call in
                // this class.
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                } else {
                    parseResult(result, callback, String.class);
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
