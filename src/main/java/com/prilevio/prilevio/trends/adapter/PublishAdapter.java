/*
 * Binds locally picked media into preview tiles before publishing; each tile loads its file from
 * the real path and opens a gallery preview when tapped. mType switches the whole list between two
 * modes. Video mode (value 2) shows a play badge and sizes the tile to fit the media. Picture mode
 * lays out squares a third of the screen width.
 */
package com.prilevio.prilevio.trends.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.image.GalleryUtils;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.common.view.recyclerview.BaseViewHolder;
import com.prilevio.prilevio.common.view.recyclerview.RecyclerWithHFAdapter;

public class PublishAdapter extends RecyclerWithHFAdapter<LocalMedia> {

    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
            .showImageError(R.drawable.icon_small_place_holder)
            .showImagePlaceHolder(R.drawable.icon_small_place_holder)
            .build();

    /**
     * 2 selects video mode; any other value is treated as pictures.
     */
    private int mType;

    public PublishAdapter(Context mContext) {
        super(mContext);
    }


    public void setType(int type) {

        mType = type;
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int index, int adapterPosition) {

        ShapeImageView imageView = (ShapeImageView) holder.findViewById(R.id.iv_item_publish);

        ImageView mPlay = (ImageView) holder.findViewById(R.id.iv_item_video_play);

        final LocalMedia item = getItem(index);

        if (item == null) {
            return;
        }

        String path = item.getRealPath();

        // mContext is cast to Activity, so the adapter must be built with an Activity context or
        // the tap throws ClassCastException.
        imageView.setOnClickListener(v -> {
            if (mType == 2) {

                GalleryUtils.openVideoPreview((Activity) mContext, path);

            } else {

                // The picture preview receives the whole list and the tapped index, so it can page
                // through every item.
                GalleryUtils.openPicPreview((Activity) mContext, index, getList());
            }
        });

        FrameLayout.LayoutParams params;

        if (mType == 2) {

            mPlay.setVisibility(View.VISIBLE);

            // Size bounds for buildViewSize are 60% of the screen width and half of the width less
            // 30dp. On a 1080px screen where dp2px(30) is 90, that gives 648 by 495.
            double widthDefault = ScreenUtils.widthPixels * 0.6f;
            double heightDefault = (ScreenUtils.widthPixels - ScreenUtils.dp2px(30)) / 2.0d;

            int[] size = CommonUtil.buildViewSize(item.getWidth(), item.getHeight(), widthDefault, heightDefault);

            params = new FrameLayout.LayoutParams(size[0], size[1]);

        } else {

            mPlay.setVisibility(View.GONE);

            // Three equal squares after 50dp of spacing. At 1080px with dp2px(50) = 150, each side
            // is 310px, and integer division drops any remainder.
            int width = (ScreenUtils.widthPixels - ScreenUtils.dp2px(50)) / 3;

            params = new FrameLayout.LayoutParams(width, width);
        }

        imageView.setLayoutParams(params);

        // The file scheme is prepended because the media path is a local file path.
        ZCImageLoader.getInstance().display(imageView, "file://" + path, mConfig);
    }

    @Override
    protected int onCreateViewById(int viewType) {
        return R.layout.item_publish;
    }


}
