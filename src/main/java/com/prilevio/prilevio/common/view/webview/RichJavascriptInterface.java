package com.prilevio.prilevio.common.view.webview;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

/**
 * The "control" bridge that RichWebView's page scripts call. Calls arrive off the main thread and
 * are handed to the callbacks on the main thread.
 */
public class RichJavascriptInterface {

    private final Handler mHandler;
    private ClickImageCallBack mClickImageCallBack;
    private ImageListCallBack mImageListCallBack;

    public RichJavascriptInterface(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void setClickImageCallBack(ClickImageCallBack callBack) {
        mClickImageCallBack = callBack;
    }

    public void setImageListCallBack(ImageListCallBack callBack) {
        mImageListCallBack = callBack;
    }

    /**
     * @param json the page's image addresses as a JSON array of strings
     */
    @JavascriptInterface
    public void imageList(String json) {
        String[] parsed = json == null ? null : new Gson().fromJson(json, String[].class);
        final String[] images = parsed == null ? new String[0] : parsed;
        mHandler.post(() -> {
            if (mImageListCallBack != null) {
                mImageListCallBack.onImageList(images);
            }
        });
    }

    /**
     * @param position index of the tapped image in the list given to imageList
     */
    @JavascriptInterface
    public void openImage(final String imageUrl, final int position) {
        mHandler.post(() -> {
            if (mClickImageCallBack != null) {
                mClickImageCallBack.onClickImage(imageUrl, position);
            }
        });
    }

    public interface ClickImageCallBack {
        void onClickImage(String imageUrl, int position);
    }

    public interface ImageListCallBack {
        void onImageList(String[] images);
    }
}
