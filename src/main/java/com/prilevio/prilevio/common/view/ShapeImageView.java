/*
 * Clips an image view's drawing to a circle or a 4 dp rounded rectangle, chosen by a shape type
 * from XML or from changeShapeType. onDraw builds the clip path from the current size on each draw
 * and lets the normal image drawing run inside it.
 */
package com.prilevio.prilevio.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.ScreenUtils;

/**
 * ImageView clipped to a shape. Types: 0 plain (default), 1 circle, 2 rounded corners,
 * 3 rounded corners with centre crop. In XML the type is set with app:siv_shape.
 */
public class ShapeImageView extends AppCompatImageView {
    public static final int SHAPE_NONE = 0;
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_ROUND = 2;
    public static final int SHAPE_ROUND_CROP = 3;

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius = ScreenUtils.dp2px(4);
    private int mShapeType = SHAPE_NONE;

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeImageView);
            mShapeType = a.getInt(R.styleable.ShapeImageView_siv_shape, SHAPE_NONE);
            a.recycle();
        }
    }

    public void changeShapeType(int type) {
        mShapeType = type;
        // Only the circle and rounded-crop types switch the scale type; other types keep whatever
        // scale type the view already has.
        if (type == SHAPE_CIRCLE || type == SHAPE_ROUND_CROP) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Also drawn unclipped while the view has no size yet.
        if (mShapeType == SHAPE_NONE || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth();
        float h = getHeight();
        mPath.reset();
        if (mShapeType == SHAPE_CIRCLE) {
            // The diameter is the shorter side, centred: a 200 by 100 px view gets a circle of
            // radius 50 at (100, 50).
            mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            mRect.set(0, 0, w, h);
            mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        }
        // Restoring to the saved count drops the clip so it does not reach later drawing.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
