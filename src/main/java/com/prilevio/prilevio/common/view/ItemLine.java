package com.prilevio.prilevio.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prilevio.prilevio.R;

/**
 * A 1px divider line. The margins travel in the view's own LayoutParams, so a plain addView keeps
 * them.
 */
public class ItemLine {

    private ItemLine() {
    }

    public static class Builder {
        private final Context mContext;
        private int mMarginLeft;
        private int mMarginRight;

        /**
         * @param parent the layout the line is added to
         */
        public Builder(Context context, ViewGroup parent) {
            mContext = context != null ? context : parent.getContext();
        }

        public Builder setMarginLeft(int px) {
            mMarginLeft = px;
            return this;
        }

        public Builder setMarginRight(int px) {
            mMarginRight = px;
            return this;
        }

        public View build() {
            View line = new View(mContext);
            line.setBackgroundColor(mContext.getResources().getColor(R.color.guide_divider));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = mMarginLeft;
            params.rightMargin = mMarginRight;
            line.setLayoutParams(params);
            return line;
        }
    }
}
