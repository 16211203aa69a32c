// Stand-in for the image preview library's ImagePreview: a singleton builder that opens
// ImagePreviewActivity on a list of image URLs.
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.shinichi.library.view.ImagePreviewActivity;
import cc.shinichi.library.view.listener.OnOriginProgressListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePreview {

    /** Progress view: a spinner with the percentage in its middle. */
    public static final int PROGRESS_THEME_CIRCLE_TEXT = 1;

    private static final ImagePreview INSTANCE = new ImagePreview();

    private WeakReference<Context> mContext;
    private List<String> mImageList = new ArrayList<>();
    private int mIndex;
    private String mFolderName = "Download";
    private boolean mEnableClickClose = true;
    private boolean mShowDownButton = true;
    private boolean mShowIndicator = true;
    private int mErrorPlaceHolder;
    private int mProgressLayoutId;
    private OnOriginProgressListener mProgressListener;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        mContext = new WeakReference<>(context);
        return this;
    }

    public ImagePreview setImageList(List<String> imageList) {
        mImageList = imageList == null ? new ArrayList<>() : new ArrayList<>(imageList);
        return this;
    }

    public ImagePreview setIndex(int index) {
        mIndex = index;
        return this;
    }

    /** Folder, under external storage (or the app's files when that can't be written), for downloads. */
    public ImagePreview setFolderName(String folderName) {
        mFolderName = folderName;
        return this;
    }

    /** Pages open without a zoom animation here, so the duration is not used. */
    public ImagePreview setZoomTransitionDuration(int duration) {
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enable) {
        mEnableClickClose = enable;
        return this;
    }

    /** Closing is by a tap or Back here; there is no drag gesture, so this is not used. */
    public ImagePreview setEnableDragClose(boolean enable) {
        return this;
    }

    /** There is no close button here (a tap or Back closes), so this is not used. */
    public ImagePreview setShowCloseButton(boolean show) {
        return this;
    }

    public ImagePreview setShowDownButton(boolean show) {
        mShowDownButton = show;
        return this;
    }

    public ImagePreview setShowIndicator(boolean show) {
        mShowIndicator = show;
        return this;
    }

    public ImagePreview setErrorPlaceHolder(int resId) {
        mErrorPlaceHolder = resId;
        return this;
    }

    public ImagePreview setProgressLayoutId(int progressLayoutId, OnOriginProgressListener listener) {
        mProgressLayoutId = progressLayoutId;
        mProgressListener = listener;
        return this;
    }

    /** Opens the preview; with no context or no images there is nothing to show. */
    public void start() {
        Context context = mContext == null ? null : mContext.get();
        if (context == null || mImageList.isEmpty()) {
            Log.w("ImagePreview", "start: no context or no images");
            return;
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public List<String> getImageList() {
        return mImageList;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public boolean isEnableClickClose() {
        return mEnableClickClose;
    }

    public boolean isShowDownButton() {
        return mShowDownButton;
    }

    public boolean isShowIndicator() {
        return mShowIndicator;
    }

    public int getErrorPlaceHolder() {
        return mErrorPlaceHolder;
    }

    public int getProgressLayoutId() {
        return mProgressLayoutId;
    }

    public OnOriginProgressListener getProgressListener() {
        return mProgressListener;
    }
}
