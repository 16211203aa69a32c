/*
 * Sends the app's user-account, comment, feedback, switch and storage-credential requests to the
 * server, and keeps the signed-in user's details in shared preferences. Each public request method
 * first checks its required inputs, builds a string parameter map, appends its endpoint path to
 * the base URL and hands the request to the shared client with an anonymous callback. That
 * callback turns an empty body or a transport error into a failure, and otherwise passes the body
 * to the base class's parse helpers or, for login, update and logout, parses it itself. Login,
 * update and logout also change the stored login state, through addUserInfo and removeUserInfo.
 */
package com.prilevio.prilevio.manager.net;

import android.text.TextUtils;

import com.prilevio.prilevio.common.bean.OssStsBean;
import com.prilevio.prilevio.common.bean.SwitchBean;
import com.prilevio.prilevio.common.net.HttpCallback;
import com.prilevio.prilevio.common.net.HttpClient;
import com.prilevio.prilevio.common.net.HttpHeaderCallback;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.bean.CommentBean;
import com.prilevio.prilevio.mine.bean.DeviceInfo;
import com.prilevio.prilevio.mine.bean.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关
 */
public class UserNetManager extends BaseNetManger {
    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance hands
     * other threads a fully constructed object.
     */
    private static volatile UserNetManager sInstance;

    /**
     * 提交设备信息日志
     */
    private String DEVICE_LOG = "api/user/device/log";
    /**
     * 发送短信验证码
     */
    private String SEND_CODE = "api/user/send/code";
    /**
     * 登录
     */
    private String USER_LOGIN = "api/user/sms/login";
    /**
     * 更新用户信息
     */
    private String USER_UPDATE = "api/user/update";
    /**
     * 退出登录
     */
    private String USER_LOGOUT = "api/user/logout";
    /**
     * 获取文章评论
     */
    private String GET_COMMENT = "api/comment/info";
    /**
     * 添加文章评论
     */
    private String ADD_COMMENT = "api/comment/add";
    /**
     * 删除文章评论
     */
    private String DELETE_COMMENT = "api/comment/delete";
    /**
     * 意见反馈
     */
    private String FEED_BACK = "api/feedback/add";
    /**
     * 评论区开关
     */
    private String COMMENT_SWITCH = "api/dict/switch/comment";

    /**
     * 我的开关
     */
    private String MY_TRENDS_SWITCH = "api/dict/switch/trends";

    /**
     * 获取阿里云sts
     */
    private String OSS_STS = "api/oss/sts";

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private UserNetManager() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static UserNetManager getInstance() {
        if (sInstance == null) {
            synchronized (UserNetManager.class) {
                if (sInstance == null) {
                    sInstance = new UserNetManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 提交设备信息
     *
     * @param deviceInfo deviceInfo
     * @param callback   callback
     */
    public void deviceLog(DeviceInfo deviceInfo, HttpResponseCallback<String> callback) {
        // A null bean fails at once through onFailure with code -1, on the caller's thread and
        // with no request sent; failures after a request is made go through onCallFailure instead.
        if (deviceInfo == null) {
            if (callback != null) {
                callback.onFailure(-1, "", new Throwable());
            }
            return;
        }

        // The bean is written to JSON and read back as a map, so each serialized field becomes one
        // POST parameter keyed by its JSON name.
        String infoStr = mGson.toJson(deviceInfo);
        Map<String, String> params = mGson.fromJson(infoStr, Map.class);
        String url = mBaseUrl + DEVICE_LOG;
        mClient.call(HttpClient.Method.POST, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                // An empty body is reported as failure code -1 rather than being parsed.
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }

                // The base class's parseResult turns the body into a String result and reports
                // success or failure to the callback.
                parseResult(s, callback, String.class);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable throwable) {
                // Transport errors reach the caller with the client's own code, message and
                // throwable.
                if (callback != null) {
                    callback.onCallFailure(errorCode, errorMsg, throwable);
                }
            }
        });
    }


    /**
     * 发送短信验证码
     *
     * @param phone    mobile
     * @param callback callback
     */
    public void sendCode(String phone, HttpResponseCallback<String> callback) {
        if (TextUtils.isEmpty(phone)) {
            if (callback != null) {
                callback.onFailure(-1, "", new Throwable());
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Sent under the key "tellphone", as a query parameter because this is a GET.
        params.put("tellphone", phone);
        String url = mBaseUrl + SEND_CODE;
        mClient.call(HttpClient.Method.GET, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }

                parseResult(s, callback, String.class);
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
     * 短信登录
     */
    public void userLogin(String tellphone, String code, HttpResponseCallback<UserInfo> callback) {
        // Both the phone number and the code are required; either one empty fails before any
        // request is made.
        if (TextUtils.isEmpty(tellphone) || TextUtils.isEmpty(code)) {
            if (callback != null) {
                callback.onFailure(-1, "", new Throwable());
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("tellphone", tellphone);
        params.put("code", code);
        String url = mBaseUrl + USER_LOGIN;
        // The header-aware callback is used so the Set-Cookie header of the login response can be
        // read.
        mClient.call(HttpClient.Method.POST, url, params, null, new HttpHeaderCallback<String>() {
            @Override
            public void onResponse(String s, Headers headers) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }

                // The cookie is stored before the body is checked, so it is saved even when the
                // server's code is not 0. OkHttp's Headers.get returns only the last value when
                // several Set-Cookie headers arrive.
                String cookie = "";
                if (headers != null) {
                    cookie = headers.get("Set-Cookie");
                }
                if (!TextUtils.isEmpty(cookie)) {
                    SharePreferenceUtils.getInstance().putCookie(cookie);
                }

                // These defaults send a body with no "code" field to the failure branch; for
                // example {"msg":"expired"} ends in onCallFailure(-1, "expired", ...).
                int code = -1;
                String msg = "";
                String dataStr;
                UserInfo userInfo = null;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }

                    if (jsonObject.has("data")) {
                        // getString returns a JSON object's text, which Gson then maps onto
                        // UserInfo.
                        dataStr = jsonObject.getString("data");
                        userInfo = mGson.fromJson(dataStr, UserInfo.class);

                        // The raw data string is passed along with the parsed bean so the stored
                        // user info is the exact text the server returned. Only a successful login
                        // with a user is stored; data is JSON null on a refused one.
                        if (code == 0 && userInfo != null) {
                            addUserInfo(dataStr, userInfo);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed. If the body is not a JSON object, code stays
                    // -1 and the failure branch runs.
                    e.printStackTrace();
                }

                //成功
                if (code == 0) {
                    // userInfo is null here when the response has code 0 but no "data" key or a
                    // null one.
                    if (callback != null) {
                        callback.onCallResponse(userInfo);
                    }
                } else {
                    if (callback != null) {
                        // The server's code and msg are passed on, with msg also used as the
                        // Throwable's message.
                        callback.onCallFailure(code, msg, new Throwable(msg));
                    }
                }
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
     * 更新用户信息
     *
     * @param userInfo userInfo
     * @param callback callback
     */
    public void userUpdate(UserInfo userInfo, HttpResponseCallback<String> callback) {
        if (userInfo == null) {
            if (callback != null) {
                callback.onFailure(-1, "", new Throwable());
            }
            return;
        }

        // Same round trip as deviceLog: the bean's serialized fields become the POST parameters.
        String infoStr = mGson.toJson(userInfo);
        Map<String, String> params = mGson.fromJson(infoStr, Map.class);
        String url = mBaseUrl + USER_UPDATE;
        mClient.call(HttpClient.Method.POST, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }

                // Defaults as in userLogin: a missing "code" or a body that is not a JSON object
                // makes the call a failure.
                int code = -1;
                String msg = "";
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }

                    if (jsonObject.has("data")) {
                        String dataStr = jsonObject.getString("data");
                        // The data field's text is read by Gson as a JSON string value.
                        data = mGson.fromJson(dataStr, String.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //成功
                if (code == 0) {
                    // On success the bean that was sent is stored, not anything the server
                    // returned; because the string argument is null, addUserInfo serializes the
                    // bean itself.
                    addUserInfo(null, userInfo);

                    if (callback != null) {
                        callback.onCallResponse(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onCallFailure(code, msg, new Throwable(msg));
                    }
                }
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
     * 退出登录
     *
     * @param userInfo userInfo
     * @param callback callback
     */
    public void userLogout(UserInfo userInfo, HttpResponseCallback<String> callback) {
        if (userInfo == null) {
            if (callback != null) {
                callback.onFailure(-1, "", new Throwable());
            }
            return;
        }

        // The user's serialized fields go out as query parameters, since logout is a GET.
        String infoStr = mGson.toJson(userInfo);
        Map<String, String> params = mGson.fromJson(infoStr, Map.class);
        String url = mBaseUrl + USER_LOGOUT;
        mClient.call(HttpClient.Method.GET, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }

                int code = -1;
                String msg = "";
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }

                    if (jsonObject.has("data")) {
                        String dataStr = jsonObject.getString("data");
                        data = mGson.fromJson(dataStr, String.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //成功
                if (code == 0) {
                    // Stored login state is cleared only when the server reports code 0; a failed
                    // logout leaves it as it was.
                    removeUserInfo();

                    if (callback != null) {
                        callback.onCallResponse(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onCallFailure(code, msg, new Throwable(msg));
                    }
                }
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
     * 获取文章评论
     *
     * @param articleId 文章id
     * @param callback  callback
     */
    public void getComment(String articleId, HttpResponseCallback<List<CommentBean>> callback) {
        if (TextUtils.isEmpty(articleId)) {
            if (callback != null) {
                callback.onFailure(-1, "", new Throwable());
            }
            return;
        }

        // The article id is sent under the key "articleid".
        Map<String, String> params = new HashMap<>();
        params.put("articleid", articleId);
        String url = mBaseUrl + GET_COMMENT;
        mClient.call(HttpClient.Method.GET, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }

                // parseListResult maps the response data into a list of CommentBean for the
                // callback.
                parseListResult(s, callback, CommentBean.class);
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
     * 添加文章评论
     *
     * @param articleId 文章id
     * @param parentId  回复的评论id
     * @param comment   内容
     * @param callback  callback
     */
    public void addComment(String articleId, String parentId, String comment,
                           HttpResponseCallback<String> callback) {
        // The article id and the text are required; parentId may be empty.
        if (TextUtils.isEmpty(articleId) || TextUtils.isEmpty(comment)) {
            if (callback != null) {
                callback.onFailure(-1, "", new Throwable());
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("articleid", articleId);
        // A parentid is sent only when one is given, so a top-level comment carries no parentid
        // and a reply carries the id of the comment it answers.
        if (!TextUtils.isEmpty(parentId)) {
            params.put("parentid", parentId);
        }
        params.put("comment", comment);

        String url = mBaseUrl + ADD_COMMENT;
        mClient.call(HttpClient.Method.POST, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }

                parseResult(s, callback, String.class);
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
     * 删除文章评论
     *
     * @param id       评论id
     * @param callback callback
     */
    public void deleteComment(String id, HttpResponseCallback<String> callback) {
        if (TextUtils.isEmpty(id)) {
            if (callback != null) {
                callback.onFailure(-1, "", new Throwable());
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        String url = mBaseUrl + DELETE_COMMENT;
        mClient.call(HttpClient.Method.POST, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }

                parseResult(s, callback, String.class);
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
     * 意见反馈
     *
     * @param content    内容
     * @param deviceInfo deviceInfo
     * @param mobile     mobile
     * @param qq         qq
     * @param vx         vx
     * @param callback   callback
     */
    public void feedback(String content, DeviceInfo deviceInfo, String mobile, String qq,
                         String vx, HttpResponseCallback<String> callback) {
        if (TextUtils.isEmpty(content)) {
            if (callback != null) {
                callback.onFailure(-1, "", new Throwable());
            }
            return;
        }

        // Only content is checked; the contact fields are put into the map as given, even when
        // null.
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // The device info is sent as one JSON text parameter; Gson turns a null bean into the text
        // "null".
        params.put("device", mGson.toJson(deviceInfo));
        params.put("tellphone", mobile);
        params.put("qq", qq);
        params.put("vx", vx);

        String url = mBaseUrl + FEED_BACK;
        mClient.call(HttpClient.Method.POST, url, params, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }
                parseResult(s, callback, String.class);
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
     * 评论区开关
     *
     * @param callback callback
     */
    public void switchComment(HttpResponseCallback<SwitchBean> callback) {
        String url = mBaseUrl + COMMENT_SWITCH;
        // These switch and credential requests take no parameters, so a null map is passed.
        mClient.call(HttpClient.Method.GET, url, null, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }
                // The response data is mapped onto SwitchBean for the comment-area switch.
                parseResult(s, callback, SwitchBean.class);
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
     * 我的开关
     *
     * @param callback callback
     */
    public void switchTrends(HttpResponseCallback<SwitchBean> callback) {
        String url = mBaseUrl + MY_TRENDS_SWITCH;
        mClient.call(HttpClient.Method.GET, url, null, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }
                // Same handling as switchComment, for the trends switch endpoint.
                parseResult(s, callback, SwitchBean.class);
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
     * 获取阿里云sts
     *
     * @param callback callback
     */
    public void ossSts(HttpResponseCallback<OssStsBean> callback) {
        String url = mBaseUrl + OSS_STS;
        mClient.call(HttpClient.Method.GET, url, null, new HttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                if (TextUtils.isEmpty(s)) {
                    if (callback != null) {
                        callback.onCallFailure(-1, "", new Throwable());
                    }
                    return;
                }
                // The response data is mapped onto OssStsBean.
                parseResult(s, callback, OssStsBean.class);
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
     * 添加用户信息
     *
     * @param userInfoStr userInfoStr
     * @param userInfo    userInfo
     */
    public void addUserInfo(String userInfoStr, UserInfo userInfo) {
        // Stores nothing when there is neither a string nor a bean to store.
        if (TextUtils.isEmpty(userInfoStr) && userInfo == null) {
            return;
        }

        // Whichever form is missing is rebuilt from the other; userUpdate passes (null, bean), so
        // here the string is built from the bean with toJson.
        if (TextUtils.isEmpty(userInfoStr)) {
            userInfoStr = mGson.toJson(userInfo);
        }

        if (userInfo == null) {
            // Only the string was given, so it is parsed to obtain the id, name and phone stored
            // below.
            userInfo = mGson.fromJson(userInfoStr, UserInfo.class);
        }

        // The login flag and each user field are written as separate preference entries, in this
        // order.
        SharePreferenceUtils.getInstance().putLoginStatus(true);
        SharePreferenceUtils.getInstance().putUserInfo(userInfoStr);
        SharePreferenceUtils.getInstance().putUserId(userInfo.getId());
        SharePreferenceUtils.getInstance().putUserName(userInfo.getUsername());
        SharePreferenceUtils.getInstance().putTelephone(userInfo.getTellphone());
    }

    /**
     * Undoes addUserInfo by resetting the same five entries, to false and empty strings.
     */
    public void removeUserInfo() {
        SharePreferenceUtils.getInstance().putLoginStatus(false);
        SharePreferenceUtils.getInstance().putUserInfo("");
        SharePreferenceUtils.getInstance().putUserId("");
        SharePreferenceUtils.getInstance().putUserName("");
        SharePreferenceUtils.getInstance().putTelephone("");
    }

}
