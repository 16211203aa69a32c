/*
 * A tab title for a magicindicator pager navigator that stacks a text label above a small rounded
 * bar. onSelected makes the label larger, bold and in the selected color and shows the bar.
 * onDeselected restores the normal size, weight and color and hides the bar, with no animation in
 * between since onEnter and onLeave do nothing. Both colors are read from resources when the view
 * is built, and the setters only change what the next select or deselect uses. changeSkin rebuilds
 * the bar's drawable so it picks up the current theme color.
 */
package com.prilevio.prilevio.main.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class MainTabIndicatorView extends LinearLayout
        implements IPagerTitleView {

    protected int mSelectedColor;
    protected int mNormalColor;

    private TextView mTabTitle;
    private View mTabIndicator;

    public MainTabIndicatorView(Context context) {
        this(context, null);
    }

    public MainTabIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Right padding of 24dp spaces this tab from the next one.
        setPadding(0, 0, ScreenUtils.dp2px(24), 0);
        mNormalColor = context.getResources().getColor(R.color.color_subtitle);
        mSelectedColor = context.getResources().getColor(R.color.color_main_title);
        setOrientation(LinearLayout.VERTICAL);
        mTabTitle = new TextView(context);
        // Starts in the normal style; the bar is visible until onDeselected first hides it.
        mTabTitle.setTextColor(mNormalColor);
        mTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The title gets a fixed 40dp height, so a 22dp selected size does not change the row
        // height.
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtils.dp2px(40));
        titleParams.gravity = Gravity.CENTER;
        mTabTitle.setGravity(Gravity.CENTER);
        mTabTitle.setCompoundDrawablePadding(ScreenUtils.dp2px(6));

        addView(mTabTitle, titleParams);
        mTabIndicator = new View(context);

        //创建指示器背景shape
        GradientDrawable drawable = new GradientDrawable();
        // The bar color is read once here, so a theme change needs changeSkin; a 3dp radius is
        // half the 6dp height, which gives fully rounded ends.
        drawable.setColor(CommonUtil.buildThemeColor());
        drawable.setCornerRadius(ScreenUtils.dp2px(3));
        drawable.setSize(ScreenUtils.dp2px(20), ScreenUtils.dp2px(6));
        mTabIndicator.setBackground(drawable);
        LayoutParams indicatorParams = new LayoutParams(ScreenUtils.dp2px(20), ScreenUtils.dp2px(6));
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mTabIndicator, indicatorParams);
    }

    public void setText(String text) {
        mTabTitle.setText(text);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

    }

    @Override
    public void onSelected(int index, int totalCount) {
        mTabTitle.setTextColor(mSelectedColor);
        // Selected text is 22dp against 16dp when deselected.
        mTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        mTabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTabIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        mTabTitle.setTextColor(mNormalColor);
        mTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTabIndicator.setVisibility(View.INVISIBLE);
    }


    public int getSelectedColor() {
        return mSelectedColor;
    }

    /**
     * Does not repaint the current title; the new color shows on the next onSelected or
     * onDeselected.
     */
    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    /**
     * Builds the same 20x6dp rounded shape as init with the theme color from
     * CommonUtil.buildThemeColor, and leaves the title colors unchanged.
     */
    public void changeSkin() {
        //创建指示器背景shape
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(CommonUtil.buildThemeColor());
        drawable.setCornerRadius(ScreenUtils.dp2px(3));
        drawable.setSize(ScreenUtils.dp2px(20), ScreenUtils.dp2px(6));
        mTabIndicator.setBackground(drawable);

    }
}
