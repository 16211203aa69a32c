// Stand-in for the Weibo share SDK's WbShareHandler: hands a share to the Weibo app by an ACTION_SEND
// intent and turns the result that comes back into WbShareCallback calls.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Request code of the share intent. */
    public static final int REQUEST_CODE = 0x5742;
    /** Extra of the returned intent holding one of the RESULT_ values. */
    public static final String EXTRA_RESULT_CODE = "weibo_share_result_code";
    /** Extra of the share intent holding the shared link. */
    public static final String EXTRA_ACTION_URL = "weibo_share_action_url";
    /** Extra of the share intent holding the app key given to WbSdk.install. */
    public static final String EXTRA_APP_KEY = "weibo_share_app_key";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** True once WbSdk.install has been given the app's registration. */
    public boolean registerApp() {
        return WbSdk.getAuthInfo() != null;
    }

    public boolean isWbAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the Weibo app with the message's title, text and link; the activity gets the result in
     * onActivityResult. May be called off the main thread.
     */
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        String title = null;
        String text = null;
        String url = null;
        TextObject textObject = message.textObject;
        if (textObject != null) {
            title = textObject.title;
            text = textObject.text;
            url = textObject.actionUrl;
        }
        WebpageObject page = message.mediaObject;
        if (page != null) {
            if (TextUtils.isEmpty(title)) title = page.title;
            if (TextUtils.isEmpty(text)) text = page.description;
            if (TextUtils.isEmpty(url)) url = page.actionUrl;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // The text carries the link too, as a plain share would.
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(text)) body.append(text);
        if (!TextUtils.isEmpty(url)) body.append(body.length() > 0 ? " " : "").append(url);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        intent.putExtra(EXTRA_ACTION_URL, url);
        if (WbSdk.getAuthInfo() != null) {
            intent.putExtra(EXTRA_APP_KEY, WbSdk.getAuthInfo().getAppKey());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                activity.startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                if (activity instanceof WbShareCallback) {
                    ((WbShareCallback) activity).onWbShareFail();
                }
            }
        });
    }

    /**
     * Reads the result code extra of what came back: success, cancel or failure. No intent at all
     * (the user backed out of the Weibo app) counts as cancel.
     */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (callback == null) {
            return;
        }
        if (data == null) {
            callback.onWbShareCancel();
            return;
        }
        switch (data.getIntExtra(EXTRA_RESULT_CODE, RESULT_FAIL)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
