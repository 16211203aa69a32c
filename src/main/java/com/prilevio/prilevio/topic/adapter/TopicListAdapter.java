/*
 * Binds the news items of one topic to rows with a title, a subtitle and a square thumbnail. Each
 * bind first resizes the image view, then fills both texts from the item and passes the thumbnail
 * address to the shared image loader. Rows are inflated from item_topic_list.
 */
package com.prilevio.prilevio.topic.adapter;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.common.view.recyclerview.BaseViewHolder;
import com.prilevio.prilevio.common.view.recyclerview.RecyclerWithHFAdapter;
import com.prilevio.prilevio.main.bean.NewsBean;

public class TopicListAdapter extends RecyclerWithHFAdapter<NewsBean> {


    /**
     * The same drawable is shown while loading and when loading fails.
     */
    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
            .showImageError(R.drawable.icon_small_place_holder)
            .showImagePlaceHolder(R.drawable.icon_small_place_holder)
            .build();

    public TopicListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position, int adapterPosition) {

        TextView mTvTitle = (TextView)holder.findViewById(R.id.tv_topic_title);

        TextView mTvSub = (TextView)holder.findViewById(R.id.tv_topic_subtitle);

        ShapeImageView mPicView = (ShapeImageView) holder.findViewById(R.id.iv_topic_pic);

        //设置view的高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPicView.getLayoutParams();
        // Makes the image square, with a side of half the screen width left after 36dp. At 1080 px
        // wide and 3 px per dp this is (1080 - 108) / 2 = 486 px. The cast requires the view's
        // layout params to be RelativeLayout params.
        params.width = params.height = (ScreenUtils.widthPixels - ScreenUtils.dp2px(36f)) / 2;
        mPicView.setLayoutParams(params);

        NewsBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        mTvTitle.setText(bean.getTitle());
        mTvSub.setText(bean.getSubtitle());

        String url = CommonUtil.buildThumbnail(bean.getThumbnail(), 0, 480);
        ZCImageLoader.getInstance().display(mPicView, url, mConfig);
    }

    @Override
    protected int onCreateViewById(int itemType) {
        return R.layout.item_topic_list;
    }
}
