/*
 * Holds the HTTP client, Gson instance and base URL shared by the network managers, and decodes
 * the server's JSON envelope. Both parse methods read "code", "msg" and "data" from the top-level
 * object, convert "data" with Gson into either one object or a list, and call onCallResponse only
 * when code is 0. Every other outcome, including an empty body, JSON that cannot be parsed or a
 * missing code, goes to onCallFailure.
 */
package com.prilevio.prilevio.manager.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.prilevio.prilevio.common.net.DefaultOkhttpClient;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.GsonParameterizedType;

import java.util.List;

import org.json.JSONObject;

class BaseNetManger {

    DefaultOkhttpClient mClient;
    Gson mGson;

    static final String TAG = BaseNetManger.class.getSimpleName();

    /**
     * Subclasses put this in front of each endpoint path to build the request URL.
     */
    static final String mBaseUrl = "https://api.carnews.example/";

    BaseNetManger() {
        mClient = new DefaultOkhttpClient();
        mGson = new Gson();
    }

    <T> void parseResult(String json, HttpResponseCallback<T> callback, Class<T> clazz) {
        // An empty body fails with code -1, an empty message and a bare Throwable, before any
        // parsing.
        if (TextUtils.isEmpty(json)) {
            if (callback != null) {
                callback.onCallFailure(-1, "", new Throwable());
            }
            return;
        }
        // code starts at -1, so a body without "code", or one that cannot be parsed at all, ends
        // in the failure branch.
        int code = -1;
        String msg = "";
        T data = null;
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("code")) {
                code = object.getInt("code");
            }
            if (object.has("msg")) {
                msg = object.getString("msg");
            }
            if (object.has("data")) {
                String result = object.getString("data");
                data = mGson.fromJson(result, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, {"code":1001,"msg":"x"} reaches onCallFailure(1001, "x", Throwable("x")).
        if (code == 0) {
            if (callback != null) {
                callback.onCallResponse(data);
            }
        } else {
            if (callback != null) {
                callback.onCallFailure(code, msg, new Throwable(msg));
            }
        }
    }

    <T> void parseListResult(String json, HttpResponseCallback<List<T>> callback, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            if (callback != null) {
                callback.onCallFailure(-1, "", new Throwable());
            }
            return;
        }
        int code = -1;
        String msg = "";
        List<T> data = null;
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("code")) {
                code = object.getInt("code");
            }
            if (object.has("msg")) {
                msg = object.getString("msg");
            }
            if (object.has("data")) {
                String result = object.getString("data");
                // The list type comes from a GsonParameterizedType built from clazz, matching the
                // List<T> the callback expects.
                data = mGson.fromJson(result, new GsonParameterizedType(clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code == 0) {
            if (callback != null) {
                callback.onCallResponse(data);
            }
        } else {
            if (callback != null) {
                callback.onCallFailure(code, msg, new Throwable(msg));
            }
        }
    }

}
