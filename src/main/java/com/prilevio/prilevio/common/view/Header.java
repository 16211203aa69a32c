/*
 * Builder gathers the title, back icon and right action, then build() creates a 48 dp white
 * RelativeLayout bar. It adds the bar to the given container at full width and returns a Header
 * that keeps only the title view, so the title can be changed later. A resource id of 0 means the
 * back icon or right action is left out.
 */
package com.prilevio.prilevio.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;

/**
 * Title bar of a page: optional back icon on the left, title in the middle and an optional text
 * action on the right. Built by {@link Builder} into the container the base page hands over.
 */
public class Header {
    private final TextView mTvTitle;

    private Header(TextView title) {
        mTvTitle = title;
    }

    public void setTitle(String title) {
        // A null or empty title clears the text.
        mTvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    public static class Builder {
        private final Context mContext;
        private final RelativeLayout mContainer;
        private String mTitle;
        /**
         * An id of 0, the default, means no back icon is built.
         */
        private int mBackIcon;
        private View.OnClickListener mBackListener;
        /**
         * A string resource id. 0, the default, leaves out the right action.
         */
        private int mRightText;
        private View.OnClickListener mRightListener;

        public Builder(Context context, RelativeLayout container) {
            mContext = context;
            mContainer = container;
        }

        public Builder setTitle(int stringRes) {
            // Resolved at once with the builder's context, so a later setTitle(String) replaces
            // it.
            mTitle = mContext.getString(stringRes);
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setBackIcon(int drawableRes, View.OnClickListener listener) {
            mBackIcon = drawableRes;
            mBackListener = listener;
            return this;
        }

        public Builder setRightText(int stringRes, View.OnClickListener listener) {
            mRightText = stringRes;
            mRightListener = listener;
            return this;
        }

        public Header build() {
            RelativeLayout bar = new RelativeLayout(mContext);
            bar.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            // One value sizes the bar's height, the back icon's square, and the title's side
            // margins.
            int height = ScreenUtils.dp2px(48);

            TextView title = new TextView(mContext);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(mContext.getResources().getColor(R.color.color_main_title));
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setGravity(Gravity.CENTER);
            title.setText(TextUtils.isEmpty(mTitle) ? "" : mTitle);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The title is centred in the bar whether or not the side views exist.
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Keeps a long title clear of the icon and the action on both sides.
            titleParams.leftMargin = height;
            titleParams.rightMargin = height;
            bar.addView(title, titleParams);

            // The back icon is a square the height of the bar, so its width matches the title's
            // left margin.
            if (mBackIcon != 0) {
                ImageView back = new ImageView(mContext);
                back.setImageResource(mBackIcon);
                back.setScaleType(ImageView.ScaleType.CENTER);
                back.setOnClickListener(mBackListener);
                RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(height, height);
                backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                backParams.addRule(RelativeLayout.CENTER_VERTICAL);
                bar.addView(back, backParams);
            }

            // The right action is sized by its text plus 16 dp of padding on each side, and it
            // uses the theme colour read at build time.
            if (mRightText != 0) {
                TextView right = new TextView(mContext);
                right.setText(mRightText);
                right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                right.setTextColor(CommonUtil.buildThemeColor());
                right.setGravity(Gravity.CENTER);
                int padding = ScreenUtils.dp2px(16);
                right.setPadding(padding, 0, padding, 0);
                right.setOnClickListener(mRightListener);
                RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                bar.addView(right, rightParams);
            }

            // addView appends the bar to whatever the container already holds, with the fixed 48
            // dp height.
            mContainer.addView(bar, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            // Only the title view is kept, so the icon and the right action cannot be changed
            // after build.
            return new Header(title);
        }
    }
}
