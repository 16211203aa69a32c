/*
 * Draws the banner's page indicator as a row of circles, with the current page shown as a wider
 * rounded bar. onMeasure sizes the view to fit all dots plus the bar, and onDraw places circles
 * before and after the bar, all from the inherited config.
 */
package com.prilevio.prilevio.video.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.youth.banner.indicator.BaseIndicator;

public class BannerIndicator extends BaseIndicator {

    private float mNormalRadius;
    private float mSelectedWidth;
    private RectF mRectF;

    public BannerIndicator(Context context) {
        super(context);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mNormalRadius = config.getNormalWidth() / 2.0F;
        mSelectedWidth = config.getSelectedWidth();
        mRectF = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        if (count <= 1) {
            return;
        }
        // Radius and bar width are read again on each measure so config values set after
        // construction take effect.
        mNormalRadius = config.getNormalWidth() / 2.0F;
        mSelectedWidth = config.getSelectedWidth();

        // Example: 4 pages, normal width 8, selected width 20, spacing 6 give 20 + 3*8 + 3*6 = 62
        // px wide and 8 px high.
        int measureWidth = (int) (mSelectedWidth + (count - 1) * mNormalRadius * 2 + (count - 1) * config.getIndicatorSpace());
        int measureHeight = (int) (mNormalRadius * 2);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRectF = new RectF();
        int count = config.getIndicatorSize();
        if (count <= 1) {
            return;
        }

        mPaint.setColor(config.getNormalColor());
        int selected = config.getCurrentPosition();
        for (int i = 0; i < count; i++) {
            if (i < selected) {
                // Dots before the bar sit at r + (w + s) * i; with w = 8, s = 6, dot 0 is centred
                // at x = 4.
                float x = mNormalRadius + (config.getNormalWidth() + config.getIndicatorSpace()) * i;

                // Draw a circle
                canvas.drawCircle(x, mNormalRadius, mNormalRadius, mPaint);
            } else if (i > selected) {
                // Dots after the bar are shifted by the bar width instead of one dot: with page 1
                // selected, dot 2 sits at 4 + 12 + 20 + 8 = 44, just past the bar ending at 34
                // plus a 6 px gap.
                float x = mNormalRadius + config.getIndicatorSpace() * i + mSelectedWidth + config.getNormalWidth() * (i - 1);

                // Draw a circle
                canvas.drawCircle(x, mNormalRadius, mNormalRadius, mPaint);
            }
        }

        //draw selected point
        mPaint.setColor(config.getSelectedColor());

        // The bar starts where the selected dot would have been, for example at (8 + 6) * 1 = 14,
        // and its corner radius r makes its ends round.
        float left = (config.getNormalWidth() + config.getIndicatorSpace()) * config.getCurrentPosition();
        mRectF.top = 0;
        mRectF.bottom = 2 * mNormalRadius;
        mRectF.left = left;
        mRectF.right = left + mSelectedWidth;
        canvas.drawRoundRect(mRectF, mNormalRadius, mNormalRadius, mPaint);
    }
}
