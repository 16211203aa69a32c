/*
 * Shows a list of image URLs as a swipeable, rounded-image carousel. Construction inflates the
 * layout into this view and gives the banner an empty adapter, a page indicator and a 5dp gap
 * between pages. setData turns each URL into a thumbnail URL and hands the new list to the banner.
 * The adapter then builds one center-cropped, rounded image per page and loads it through
 * ZCImageLoader.
 */
package com.prilevio.prilevio.trends.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;

import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.video.adapter.BannerIndicator;

import java.util.ArrayList;
import java.util.List;

public class ItemTrendsPicView extends FrameLayout {

    private Context mContext;
    private Banner mBanner;
    private List<String> mPicsUrl;

    public ItemTrendsPicView(Context context) {
        this(context, null);
    }

    public ItemTrendsPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemTrendsPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Passing this as the root attaches the layout to this view and returns it, so
        // findViewById searches inside this view.
        View convertView = View.inflate(mContext, R.layout.item_trends_banner_pic, this);
        mBanner = convertView.findViewById(R.id.trends_banner);
        // The adapter starts with no data; pages appear only after setData.
        mBanner.setAdapter(new TrendsBannerViewAdapter(mContext));
        mBanner.setIndicator(new BannerIndicator(mContext));
        // dp2px converts 5dp to pixels; MarginPageTransformer leaves that gap between neighbouring
        // pages while swiping.
        mBanner.setPageTransformer(new MarginPageTransformer(ScreenUtils.dp2px(5.0F)));
    }

    /**
     * A null or empty input gives the banner an empty list. Each call builds a new list, so the
     * caller's list is neither kept nor modified. For example, two URLs become two thumbnail URLs,
     * each built with both size arguments 0.
     */
    public void setData(List<String> picsUrl) {
        List<String> urls = new ArrayList<>();
        if (picsUrl != null && !picsUrl.isEmpty()) {
            for (String url : picsUrl) {
                urls.add(CommonUtil.buildThumbnail(url, 0, 0));
            }
        }
        mPicsUrl = urls;
        mBanner.setDatas(mPicsUrl);
    }

    class TrendsBannerViewAdapter extends BannerAdapter<String, TrendsBannerViewAdapter.BannerViewHolder> {

        private Context mContext;
        /**
         * One config serves every page this adapter binds, and it uses the same drawable for
         * loading and for failure.
         */
        private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
                .showImageError(R.drawable.icon_small_place_holder)
                .showImagePlaceHolder(R.drawable.icon_small_place_holder).build();

        public TrendsBannerViewAdapter(Context context, List<String> datas) {
            super(datas);
            this.mContext = context;
        }

        public TrendsBannerViewAdapter(Context context) {
            // Passes null data up to BannerAdapter; setData supplies the list later.
            this(context, null);
        }

        @Override
        public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            // The wrapper fills the page, while the image inside it is MATCH_PARENT wide and as
            // tall as the screen width in pixels. On a full-width page this makes the image
            // square.
            FrameLayout frameLayout = new FrameLayout(mContext);
            ShapeImageView imageView = new ShapeImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.changeShapeType(ShapeImageView.SHAPE_ROUND);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.widthPixels);
            frameLayout.addView(imageView, params);
            // Pages must fill the pager in both directions, as ViewPager2 requires.
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new BannerViewHolder(frameLayout, imageView);
        }

        @Override
        public void onBindView(BannerViewHolder holder, String data, int position, int size) {
            // Each bind loads the URL for that page into the holder's image, so a recycled holder
            // gets the new image or the placeholder.
            ZCImageLoader.getInstance().display(
                    holder.imageView, data, mConfig);
        }

        /**
         * Keeps the image reference from onCreateHolder so binding does not search the view tree.
         */
        class BannerViewHolder extends RecyclerView.ViewHolder {
            FrameLayout container;
            ShapeImageView imageView;

            public BannerViewHolder(FrameLayout view, ShapeImageView iv) {
                super(view);
                this.container = view;
                this.imageView = iv;
            }
        }
    }
}
