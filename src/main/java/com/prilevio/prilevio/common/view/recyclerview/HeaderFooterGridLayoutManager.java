package com.prilevio.prilevio.common.view.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid whose first row (with a header) and last row (with a footer) take the whole width.
 */
public class HeaderFooterGridLayoutManager extends GridLayoutManager {

    public HeaderFooterGridLayoutManager(Context context, int spanCount, final boolean hasHeader,
                                         final boolean hasFooter) {
        super(context, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean fullRow = (hasHeader && position == 0)
                        || (hasFooter && position == getItemCount() - 1);
                return fullRow ? getSpanCount() : 1;
            }
        });
    }
}
