/*
 * Binds NewsBean items into the item_common row layout for the video list, with header and footer
 * handling from RecyclerWithHFAdapter. Each row gets the item's title and a thumbnail loaded
 * through ZCImageLoader, with the same placeholder and error drawable as the banner.
 */
package com.prilevio.prilevio.video.adapter;

import android.content.Context;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.common.view.recyclerview.BaseViewHolder;
import com.prilevio.prilevio.common.view.recyclerview.RecyclerWithHFAdapter;
import com.prilevio.prilevio.main.bean.NewsBean;

public class VideoAdapter extends RecyclerWithHFAdapter<NewsBean> {

    private final int MULTI_IMG = 1000;

    private ImageRequestConfig mConfig;

    public VideoAdapter(Context context) {
        super(context);
        mConfig = new ImageRequestConfig.Builder()
                .showImageError(R.drawable.icon_small_place_holder)
                .showImagePlaceHolder(R.drawable.icon_small_place_holder)
                .build();
    }


    @Override
    protected int onCreateViewById(int viewType) {
        // Every view type uses this one row layout.
        return R.layout.item_common;
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position, int adapterPosition) {
        TextView tv_title = (TextView) holder.findViewById(R.id.tv_item_desc);
        TextView tv_from = (TextView) holder.findViewById(R.id.item_read_count);
        ShapeImageView iv_item = (ShapeImageView) holder.findViewById(R.id.iv_item_pic);
        NewsBean bean = getItem(position);
        // A null item stops binding before any view is set.
        if (null == bean) {
            return;
        }

        tv_title.setText(bean.getTitle());
        String url = bean.getThumbnail();
        // The thumbnail is requested through buildThumbnail with 0 and 480, as the banner adapter
        // does.
        ZCImageLoader.getInstance().display(iv_item, CommonUtil.buildThumbnail(url, 0, 480), mConfig);
    }
}
