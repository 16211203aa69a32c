// Stand-in for the MagicIndicator library's CommonNavigator: a horizontally scrolling strip of the
// adapter's title views. Page events select titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter mAdapter;
    private HorizontalScrollView mScrollView;
    private final List<IPagerTitleView> mTitles = new ArrayList<>();
    private int mCurrentIndex;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        build();
    }

    /** Builds the strip from the adapter and marks the current title as selected. */
    private void build() {
        removeAllViews();
        mTitles.clear();
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(context, i);
            mTitles.add(title);
            if (title instanceof View) {
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        mScrollView.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (count > 0) {
            mCurrentIndex = Math.max(0, Math.min(mCurrentIndex, count - 1));
            select(mCurrentIndex);
        }
    }

    private void select(int index) {
        int count = mTitles.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mTitles.get(i);
            if (title == null) {
                continue;
            }
            if (i == index) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        scrollToTitle(index);
    }

    /** Scrolls the strip so the title sits in the middle, once it has been laid out. */
    private void scrollToTitle(final int index) {
        if (index < 0 || index >= mTitles.size() || !(mTitles.get(index) instanceof View)) {
            return;
        }
        final View title = (View) mTitles.get(index);
        final HorizontalScrollView scrollView = mScrollView;
        scrollView.post(() -> scrollView.smoothScrollTo(
                title.getLeft() + title.getWidth() / 2 - scrollView.getWidth() / 2, 0));
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = mTitles.size();
        if (positionOffset > 0 && position + 1 < count) {
            // Towards a later page when the left page of the pair is (or is past) the current one.
            boolean leftToRight = position >= mCurrentIndex;
            int leaving = leftToRight ? position : position + 1;
            int entering = leftToRight ? position + 1 : position;
            float percent = leftToRight ? positionOffset : 1 - positionOffset;
            if (mTitles.get(leaving) != null) {
                mTitles.get(leaving).onLeave(leaving, count, percent, leftToRight);
            }
            if (mTitles.get(entering) != null) {
                mTitles.get(entering).onEnter(entering, count, percent, leftToRight);
            }
        }
    }

    public void onPageSelected(int position) {
        mCurrentIndex = position;
        if (position >= 0 && position < mTitles.size()) {
            select(position);
        }
    }
}
