/*
 * Shows a video's cover image with a tappable play area. setData stores the video URL and loads a
 * thumbnail derived from it into the cover. Tapping the play area opens TrendsVideoPlayActivity
 * with whatever URL is stored at that moment, so it is null before the first setData. The context
 * must be an Activity, because the click handler casts it.
 */
package com.prilevio.prilevio.trends.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;

public class ItemTrendsVideoView extends FrameLayout {

    private Context mContext;
    private ShapeImageView mCover;
    private String mVideoUrl;
    /**
     * Black is used both while the cover loads and when it fails.
     */
    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
            .showImageError(R.color.color_black)
            .showImagePlaceHolder(R.color.color_black).build();

    public ItemTrendsVideoView(Context context) {
        this(context, null);
    }

    public ItemTrendsVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemTrendsVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        View convertView = View.inflate(mContext, R.layout.item_trends_banner_video_1, this);
        mCover = convertView.findViewById(R.id.view_trends_video);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout flPlay = convertView.findViewById(R.id.fl_trends_video_play);
        // The cover is as tall as the screen width in pixels, matching the image pages of
        // ItemTrendsPicView.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.widthPixels);
        mCover.setLayoutParams(params);
        // mVideoUrl is read when the tap happens, not when the listener is set, so the latest
        // setData wins. A non-Activity context would throw ClassCastException here.
        flPlay.setOnClickListener(v -> {
            TrendsVideoPlayActivity.openTrendsVideo(
                    (Activity) mContext, mVideoUrl, null);
        });
    }

    public void setData(String videoUrl) {
        this.mVideoUrl = videoUrl;
        // The cover URL is derived from the video URL with both size arguments 0.
        String coverUrl = CommonUtil.buildVideoThumbnail(videoUrl, 0, 0);
        ZCImageLoader.getInstance().display(mCover, coverUrl, mConfig);
    }

    public void startPlay() {
    }

    public void releaseVideo() {
    }
}
