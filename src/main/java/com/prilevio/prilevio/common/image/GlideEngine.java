/*
 * Serves the picture selector's image requests through Glide. Grid and folder thumbnails are
 * forced to fixed square sizes with centre crop and a placeholder, and GIFs load as animations.
 * The preview path decodes a bitmap first, so that the picture's proportions can choose between
 * the plain ImageView and the long-image view. One shared instance is handed out by
 * createGlideEngine. An optional callback is told when a preview load starts and when it ends.
 */
package com.prilevio.prilevio.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Image loading for the picture selector's screens, done by Glide.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine sInstance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        // Built on the first call and reused afterwards; the engine keeps no per-call state, so
        // sharing one instance is enough.
        if (sInstance == null) {
            sInstance = new GlideEngine();
        }
        return sInstance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Preview: very long pictures go to the scaling long-image view, others to imageView.
     */
    @Override
    public void loadImage(Context context, String url, final ImageView imageView,
                          final SubsamplingScaleImageView longImageView,
                          final OnImageCompleteCallback callback) {
        // asBitmap is needed so setResource receives a Bitmap whose width and height can decide
        // which view shows it.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                // The callback may be null, which is what the four-argument loadImage passes, so
                // every use is guarded.
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(Bitmap resource) {
                // A null resource only clears the normal view and returns; the callback is not
                // told to hide loading in this case.
                if (resource == null) {
                    imageView.setImageDrawable(null);
                    return;
                }
                if (callback != null) {
                    callback.onHideLoading();
                }
                showBitmap(resource, imageView, longImageView);
            }
        });
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        loadImage(context, url, imageView, longImageView, null);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Folder covers are sized to 180×180 and then scaled by the 0.5 multiplier, so about 90×90
        // pixels are decoded for each cover.
        Glide.with(context).asBitmap().load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid cells are decoded at 200×200 and centre-cropped, so every cell gets a square
        // thumbnail whatever the picture's shape.
        Glide.with(context).load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }

    private static void showBitmap(Bitmap bitmap, ImageView imageView,
                                   SubsamplingScaleImageView longImageView) {
        // isLong can only be true when a long view was passed, so without one the picture always
        // goes to imageView; MediaUtils.isLongImg judges the width and height pair.
        boolean isLong = longImageView != null
                && MediaUtils.isLongImg(bitmap.getWidth(), bitmap.getHeight());
        imageView.setVisibility(isLong ? View.GONE : View.VISIBLE);
        if (longImageView != null) {
            longImageView.setVisibility(isLong ? View.VISIBLE : View.GONE);
        }
        // The long view gets quick-scale and zoom, a centre-crop minimum scale, and a starting
        // state of scale 0 centred at (0,0) with orientation 0.
        if (isLong) {
            longImageView.setQuickScaleEnabled(true);
            longImageView.setZoomEnabled(true);
            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            longImageView.setImage(ImageSource.cachedBitmap(bitmap),
                    new ImageViewState(0, new PointF(0, 0), 0));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
