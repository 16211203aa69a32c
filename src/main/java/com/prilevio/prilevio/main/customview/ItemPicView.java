/*
 * Displays a caption with a row of rounded images whose count and height depend on how many image
 * addresses are passed to setContent. Each call rebuilds the row: one image at 130dp, two at
 * 100dp, or three at 80dp, all sharing the row width equally. Images load through ZCImageLoader
 * with one shared config.
 */
package com.prilevio.prilevio.main.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;

import java.util.List;

/**
 * 带描述的图片组件
 */
public class ItemPicView extends FrameLayout {

    private Context mContext;
    private LinearLayout mPicContainer;
    private TextView mTvDesc;
    /**
     * Both the placeholder and the error image use the guide_divider colour, so an unloaded or
     * failed image shows as a flat block.
     */
    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder().showImageError(R.color.guide_divider)
            .showImagePlaceHolder(R.color.guide_divider)
            .build();

    public ItemPicView(@NonNull Context context) {
        this(context, null);
    }

    public ItemPicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemPicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        createView(context);
    }

    private void createView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_pic, this);
        mTvDesc = view.findViewById(R.id.tv_pic_desc);
        mPicContainer = view.findViewById(R.id.ll_pic_container);
    }


    public void setContent(String name, List<String> images) {
        mTvDesc.setText(name);
        // Clearing first lets the same view be reused, for example in a recycled list item,
        // without stacking images from an earlier call.
        mPicContainer.removeAllViews();
        // A width of 0 with weight 1 splits the row equally between however many images are added.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                ScreenUtils.dp2px(130));
        layoutParams.weight = 1;
        //为空或只有一张时显示单张图片
        if (null == images || images.isEmpty() || images.size() == 1) {
            // For a null or empty list the single slot is still added, with an empty string as its
            // address.
            ShapeImageView imageView = new ShapeImageView(mContext);
            imageView.changeShapeType(ShapeImageView.SHAPE_ROUND_CROP);
            ZCImageLoader.getInstance().display(imageView, (null != images && !images.isEmpty()) ? images.get(0) : "", mConfig);
            mPicContainer.addView(imageView, layoutParams);
            return;
        }
        int total;
        if (images.size() == 2) {
            layoutParams.height = ScreenUtils.dp2px(100);
            total = 2;
        } else {
            // Three or more images use the smaller height, and only the first three are shown; for
            // example, five addresses give three 80dp images.
            layoutParams.height = ScreenUtils.dp2px(80);
            total = 3;
        }
        // The first image gets only a right margin and the last only a left margin, so each gap
        // between neighbours is 4dp and the outer edges stay flush.
        for (int i = 0; i < total; i++) {
            // Each image gets its own copy, so the margins set here stay its own.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(layoutParams);
            //设置间距
            if (i == 0) {
                itemParams.rightMargin = ScreenUtils.dp2px(2);
            } else if (i == (total - 1)) {
                itemParams.leftMargin = ScreenUtils.dp2px(2);
            } else {
                itemParams.rightMargin = ScreenUtils.dp2px(2);
                itemParams.leftMargin = ScreenUtils.dp2px(2);
            }
            ShapeImageView imageView = new ShapeImageView(mContext);
            imageView.changeShapeType(ShapeImageView.SHAPE_ROUND_CROP);
            ZCImageLoader.getInstance().display(imageView, images.get(i), mConfig);
            imageView.setLayoutParams(itemParams);
            mPicContainer.addView(imageView);
        }
    }
}
