/*
 * Binds each news item of the topic overview list to a row showing its title and a thumbnail
 * image. Rows are inflated from item_topic. Each bind looks up the title text view and the image
 * view, fills in the title, and passes the thumbnail address to the shared image loader with a
 * placeholder config.
 */
package com.prilevio.prilevio.topic.adapter;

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

public class TopicAdapter extends RecyclerWithHFAdapter<NewsBean> {


    /**
     * The same drawable is shown both while a row's image loads and when loading fails.
     */
    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
            .showImageError(R.drawable.icon_small_place_holder)
            .showImagePlaceHolder(R.drawable.icon_small_place_holder)
            .build();

    public TopicAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position, int adapterPosition) {

        TextView mTvTitle = (TextView)holder.findViewById(R.id.tv_item_desc);

        ShapeImageView mPicView = (ShapeImageView) holder.findViewById(R.id.iv_item_pic);

        NewsBean bean = getItem(position);
        // A null item returns early, so the recycled row keeps whatever it showed before.
        if (bean == null) {
            return;
        }
        mTvTitle.setText(bean.getTitle());

        String url = CommonUtil.buildThumbnail(bean.getThumbnail(), 0, 480);
        ZCImageLoader.getInstance().display(mPicView, url, mConfig);
    }

    @Override
    protected int onCreateViewById(int itemType) {
        return R.layout.item_topic;
    }
}
