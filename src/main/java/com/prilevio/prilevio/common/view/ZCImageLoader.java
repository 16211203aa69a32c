package com.prilevio.prilevio.common.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.prilevio.prilevio.common.net.DefaultOkhttpClient;
import com.prilevio.prilevio.common.utils.TaskDispatcher;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows images in ImageViews. http(s) addresses are fetched with OkHttp (through
 * DefaultOkhttpClient.resolveUrl) and "file://" or absolute paths are read from disk, both off the
 * main thread; the bitmap is set on the main thread only if the view still waits for that address.
 * Decoded bitmaps are kept in a memory cache by address.
 */
public class ZCImageLoader {

    private static final ZCImageLoader INSTANCE = new ZCImageLoader();

    private final OkHttpClient mClient = new OkHttpClient();

    /**
     * The address each view waits for. Touched on the main thread only.
     */
    private final Map<ImageView, String> mRequests = new WeakHashMap<>();

    private final LruCache<String, Bitmap> mCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private ZCImageLoader() {
    }

    public static ZCImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the image at url; an empty or null url, or a failed load, shows the config's error
     * image, and the placeholder is shown while loading.
     */
    public void display(final ImageView view, final String url, final ImageRequestConfig config) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            mRequests.remove(view);
            showRes(view, config == null ? 0 : config.getErrorRes());
            return;
        }
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            mRequests.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        mRequests.put(view, url);
        showRes(view, config == null ? 0 : config.getPlaceHolderRes());
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        final int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        TaskDispatcher.exec(() -> {
            final Bitmap bitmap = load(url, maxSide);
            TaskDispatcher.postMain(() -> {
                if (bitmap != null) {
                    mCache.put(url, bitmap);
                }
                if (!url.equals(mRequests.get(view))) {
                    return;
                }
                mRequests.remove(view);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    showRes(view, config == null ? 0 : config.getErrorRes());
                }
            });
        });
    }

    /**
     * Shows a drawable resource; 0 shows the config's error image.
     */
    public void display(ImageView view, int resId, ImageRequestConfig config) {
        if (view == null) {
            return;
        }
        mRequests.remove(view);
        if (resId == 0) {
            showRes(view, config == null ? 0 : config.getErrorRes());
        } else {
            view.setImageResource(resId);
        }
    }

    /**
     * Drawable or colour resource; 0 clears the view.
     */
    private static void showRes(ImageView view, int res) {
        view.setImageDrawable(res == 0 ? null : ContextCompat.getDrawable(view.getContext(), res));
    }

    /**
     * Runs off the main thread. Returns null when the image cannot be read.
     */
    private Bitmap load(String url, int maxSide) {
        if (url.startsWith("file://")) {
            return decodeFile(url.substring("file://".length()), maxSide);
        }
        if (url.startsWith("/")) {
            return decodeFile(url, maxSide);
        }
        byte[] data;
        try {
            Request request = new Request.Builder().url(DefaultOkhttpClient.resolveUrl(url)).build();
            try (Response response = mClient.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                data = body.bytes();
            }
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException: not an http(s) address.
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Halves the image until its longer side is below twice maxSide, e.g. 4000 px at a 1920 px
     * screen decodes at 2000 px.
     */
    private static int sampleSize(BitmapFactory.Options bounds, int maxSide) {
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (maxSide > 0 && longSide / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
