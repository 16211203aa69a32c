package com.prilevio.prilevio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

/**
 * Scroll container that keeps the descendant tagged "sticky" (android:tag="sticky") pinned at
 * its top once that view has scrolled past it.
 */
public class StickyScrollView extends NestedScrollView {
    public static final String STICKY_TAG = "sticky";

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateSticky(getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSticky(t);
    }

    private void updateSticky(int scrollY) {
        if (getChildCount() == 0) {
            return;
        }
        View sticky = getChildAt(0).findViewWithTag(STICKY_TAG);
        if (sticky == null) {
            return;
        }
        // Top of the sticky view inside the scrolled content.
        int top = sticky.getTop();
        ViewParent parent = sticky.getParent();
        while (parent instanceof View && parent != this) {
            top += ((View) parent).getTop();
            parent = parent.getParent();
        }
        float offset = Math.max(0, scrollY - top);
        sticky.setTranslationY(offset);
        // Raised while pinned so the content scrolling below is drawn under it.
        sticky.setTranslationZ(offset > 0 ? 1f : 0f);
    }
}
