/*
 * Keeps the app's login state, user identity, device ids, UI settings and cached list payloads as
 * key/value entries in one private SharedPreferences file, behind a lazily created singleton.
 * getInstance opens the file and one shared Editor into static fields. Each put method writes one
 * key through that editor and commits synchronously; all but putKeyboardHeight return commit's
 * success flag. Each get method reads the file directly and falls back to a default. logout drops
 * the static references but erases no stored entries, so the next getInstance reopens the same
 * file and sees the same values.
 */
package com.prilevio.prilevio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {

    /**
     * Every key below lives in this one file, so renaming it leaves all earlier entries unreadable
     * and every getter returns its default.
     */
    private static final String SH_DATA_NAME = "zc_user_data";

    /**
     * Keys under which values are stored; renaming a key makes its existing value unreachable,
     * because reads then fall back to their defaults.
     */
    private static String TELPHONE = "telephone";
    private static String USER_ID = "user_id";
    private static String USER_NAME = "user_name";
    private static String USER_INFO = "user_info";
    private static String SEARCH_HISTORY = "searchHistory";
    private static String IS_LOGIN = "isLogin";
    private static String DEFALUT_COLOR = "default_color";
    private static String COOKIE = "cookie";
    private static String DEVICE_ID = "device_id";
    private static String DISTINCT_ID = "distinct_id";
    private static String IS_TRENDS = "isTrends";
    private static String IS_COMMEND = "isCommend";

    /**
     * Keys for cached payloads; VIDEO_LIST_CACHE is stored under the key mainListCache, so that
     * string must not be reused for another cache.
     */
    private static String MAIN_BANNER_CACHE = "mainBannerCache";
    private static String MAIN_CATEGORY_CACHE = "mainCategoryCache";
    private static String MAIN_RECOMMEND_CACHE = "mainRecommendCache";
    private static String VIDEO_BANNER_CACHE = "videoBannerCache";
    private static String VIDEO_LIST_CACHE = "mainListCache";
    private static String TOPIC_LIST_CACHE = "topicListCache";

    private static String TRENDS_LIST_CACHE = "trendsListCache";
    private static String MY_TRENDS_LIST_CACHE = "myTrendsListCache";

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully built instance.
     */
    private volatile static SharePreferenceUtils instance;
    /**
     * One Editor shared by all put methods, so a commit from any method also writes edits another
     * caller has staged but not yet committed.
     */
    private static SharedPreferences.Editor saveEditor;
    /**
     * Null before the first getInstance and after logout; the getters check for that, but the put
     * methods dereference saveEditor directly, so they must only be reached through a getInstance
     * call made after any logout.
     */
    private static SharedPreferences saveInfo;

    /**
     * The outer null check skips the lock once the instance exists; the inner check under the
     * class lock stops two threads from both opening the file. AppContextUtils must already hold a
     * context when this first runs.
     */
    public static SharePreferenceUtils getInstance() {
        if (instance == null) {
            synchronized (SharePreferenceUtils.class) {
                if (instance == null) {
                    saveInfo = AppContextUtils.getAppContext().getSharedPreferences(SH_DATA_NAME, Context.MODE_PRIVATE);
                    saveEditor = saveInfo.edit();
                    saveEditor.apply();
                    // Published last, so a thread that sees the instance also sees the editor.
                    instance = new SharePreferenceUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same class lock as getInstance, so a reset cannot interleave with creation. An
     * instance kept from before gets default values from its getters until getInstance runs again
     * and refills the static fields.
     */
    public static boolean logout() {
        synchronized (SharePreferenceUtils.class) {
            saveEditor = null;
            saveInfo = null;
            instance = null;
        }
        return true;
    }

    /**
     * commit writes on the calling thread and blocks on disk I/O; it returns false if the write
     * fails.
     */
    public boolean putLoginStatus(boolean isLogin) {
        saveEditor.putBoolean(IS_LOGIN, isLogin);
        return saveEditor.commit();
    }

    /**
     * Returns false both when nothing was ever stored and when the store has been detached by
     * logout.
     */
    public boolean getLoginStatus() {
        if (saveInfo != null) {
            return saveInfo.getBoolean(IS_LOGIN, false);
        }
        return false;
    }

    public boolean putTelephone(String telephone) {
        saveEditor.putString(TELPHONE, telephone);
        return saveEditor.commit();
    }

    public String getTelephone() {
        if (saveInfo != null) {
            return saveInfo.getString(TELPHONE, "");
        }
        return "";
    }

    public boolean putUserId(String userId) {
        saveEditor.putString(USER_ID, userId);
        return saveEditor.commit();
    }

    public String getUserId() {
        if (saveInfo != null) {
            return saveInfo.getString(USER_ID, "");
        }
        return "";
    }

    public boolean putUserName(String userName) {
        saveEditor.putString(USER_NAME, userName);
        return saveEditor.commit();
    }

    public String getUserName() {
        if (saveInfo != null) {
            return saveInfo.getString(USER_NAME, "");
        }
        return "";
    }

    public boolean putUserInfo(String userInfo) {
        saveEditor.putString(USER_INFO, userInfo);
        return saveEditor.commit();
    }

    /**
     * Unlike the telephone, id and name getters, which fall back to an empty string, user info,
     * cookie, device id and distinct id fall back to null, so callers must test for both null and
     * empty.
     */
    public String getUserInfo() {
        if (saveInfo != null) {
            return saveInfo.getString(USER_INFO, null);
        }
        return null;
    }

    public boolean putCookie(String cookie) {
        saveEditor.putString(COOKIE, cookie);
        return saveEditor.commit();
    }

    public String getCookie() {
        if (saveInfo != null) {
            return saveInfo.getString(COOKIE, null);
        }
        return null;
    }

    public boolean putDeviceId(String deviceId) {
        saveEditor.putString(DEVICE_ID, deviceId);
        return saveEditor.commit();
    }

    public String getDeviceId() {
        if (saveInfo != null) {
            return saveInfo.getString(DEVICE_ID, null);
        }
        return null;
    }

    public boolean putDistinctId(String distinctId) {
        saveEditor.putString(DISTINCT_ID, distinctId);
        return saveEditor.commit();
    }

    public String getDistinctId() {
        if (saveInfo != null) {
            return saveInfo.getString(DISTINCT_ID, null);
        }
        return null;
    }

    public boolean putDefaultColor(String color) {
        saveEditor.putString(DEFALUT_COLOR, color);
        return saveEditor.commit();
    }

    /**
     * Returns the literal color string when nothing is stored, but null when detached by logout.
     */
    public String getDefaultColor() {
        if (saveInfo != null) {
            return saveInfo.getString(DEFALUT_COLOR, "#1D98E3");
        }
        return null;
    }

    public boolean putSearchHistory(String history) {
        saveEditor.putString(SEARCH_HISTORY, history);
        return saveEditor.commit();
    }

    /**
     * Returns an empty string when no history is stored but null when detached by logout; every
     * cache getter below follows the same split, so callers should check for both.
     */
    public String getSearchHistory() {
        if (saveInfo != null) {
            return saveInfo.getString(SEARCH_HISTORY, "");
        }
        return null;
    }

    public boolean putMainBannerCache(String data) {
        saveEditor.putString(MAIN_BANNER_CACHE, data);
        return saveEditor.commit();
    }

    public String getMainBannerCache() {
        if (saveInfo != null) {
            return saveInfo.getString(MAIN_BANNER_CACHE, "");
        }
        return null;
    }

    public boolean putMainCategoryCache(String data) {
        saveEditor.putString(MAIN_CATEGORY_CACHE, data);
        return saveEditor.commit();
    }

    public String getMainCategoryCache() {
        if (saveInfo != null) {
            return saveInfo.getString(MAIN_CATEGORY_CACHE, "");
        }
        return null;
    }

    public boolean putMainRecommendCache(String data) {
        saveEditor.putString(MAIN_RECOMMEND_CACHE, data);
        return saveEditor.commit();
    }

    public String getMainRecommendCache() {
        if (saveInfo != null) {
            return saveInfo.getString(MAIN_RECOMMEND_CACHE, "");
        }
        return null;
    }

    public boolean putVideoBannerCache(String data) {
        saveEditor.putString(VIDEO_BANNER_CACHE, data);
        return saveEditor.commit();
    }

    public String getVideoBannerCache() {
        if (saveInfo != null) {
            return saveInfo.getString(VIDEO_BANNER_CACHE, "");
        }
        return null;
    }

    public boolean putVideoListCache(String data) {
        saveEditor.putString(VIDEO_LIST_CACHE, data);
        return saveEditor.commit();
    }

    public String getVideoListCache() {
        if (saveInfo != null) {
            return saveInfo.getString(VIDEO_LIST_CACHE, "");
        }
        return null;
    }

    public boolean putTopicListCache(String data) {
        saveEditor.putString(TOPIC_LIST_CACHE, data);
        return saveEditor.commit();
    }

    public String getTopicListCache() {
        if (saveInfo != null) {
            return saveInfo.getString(TOPIC_LIST_CACHE, "");
        }
        return null;
    }

    public boolean putTrendsListCache(String data) {
        saveEditor.putString(TRENDS_LIST_CACHE, data);
        return saveEditor.commit();
    }

    public String getTrendsListCache() {
        if (saveInfo != null) {
            return saveInfo.getString(TRENDS_LIST_CACHE, "");
        }
        return null;
    }

    public boolean putMyTrendsListCache(String data) {
        saveEditor.putString(MY_TRENDS_LIST_CACHE, data);
        return saveEditor.commit();
    }

    public String getMyTrendsListCache() {
        if (saveInfo != null) {
            return saveInfo.getString(MY_TRENDS_LIST_CACHE, "");
        }
        return null;
    }

    public boolean putIsCommends(boolean isCommend) {
        saveEditor.putBoolean(IS_COMMEND, isCommend);
        return saveEditor.commit();
    }

    /**
     * Returns false when unset or when detached.
     */
    public boolean getIsCommends() {
        if (saveInfo != null) {
            return saveInfo.getBoolean(IS_COMMEND, false);
        }
        return false;
    }

    public boolean putIsTrends(boolean isTrends) {
        saveEditor.putBoolean(IS_TRENDS, isTrends);
        return saveEditor.commit();
    }

    public boolean getIsTrends() {
        if (saveInfo != null) {
            return saveInfo.getBoolean(IS_TRENDS, false);
        }
        return false;
    }


    // 存储键盘高度
    public void putKeyboardHeight(String name, int value) {
        // The key comes from the caller and shares the file with the fixed keys above, so a name
        // equal to one of them, such as "isLogin", overwrites that entry with an int. The commit
        // result is discarded.
        saveEditor.putInt(name, value);
        saveEditor.commit();
    }

    /**
     * Returns 0 both when nothing is stored and when detached, so callers cannot tell these apart.
     * getInt throws ClassCastException if the name holds a value that is not an int.
     */
    public int getKeyboardHeight(String name) {
        if (saveInfo != null) {
            return saveInfo.getInt(name, 0);
        }
        return 0;
    }



}
