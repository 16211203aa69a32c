/*
 * Binds banner image URLs to rounded image views for the carousel. Each page is a ShapeImageView
 * that fills the page, and the thumbnail for a URL is loaded into it through ZCImageLoader, with a
 * placeholder and error drawable.
 */
package com.prilevio.prilevio.video.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;

import java.util.List;

public class BannerViewAdapter extends BannerAdapter<String, BannerViewAdapter.BannerViewHolder> {

    private ImageRequestConfig mConfig;
    private Context mContext;

    /**
     * The data list may be null when the one-argument constructor is used; the fragment supplies
     * the URLs later through setDatas.
     */
    public BannerViewAdapter(Context context, List<String> datas) {
        super(datas);
        mConfig = new ImageRequestConfig.Builder()
                .showImageError(R.drawable.icon_small_place_holder)
                .showImagePlaceHolder(R.drawable.icon_small_place_holder)
                .build();
        mContext = context;
    }

    public BannerViewAdapter(Context context) {
        this(context, null);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ShapeImageView imageView = new ShapeImageView(mContext);
        // The round-crop shape gives each banner page rounded corners.
        imageView.changeShapeType(ShapeImageView.SHAPE_ROUND_CROP);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, String data, int position, int size) {
        // The URL goes through buildThumbnail with the arguments 0 and 480, the same call
        // VideoAdapter uses for list rows.
        ZCImageLoader.getInstance().display(holder.imageView, CommonUtil.buildThumbnail(data, 0, 480), mConfig);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ShapeImageView imageView;

        public BannerViewHolder(ShapeImageView view) {
            super(view);
            this.imageView = view;
        }
    }
}
