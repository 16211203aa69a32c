package com.prilevio.prilevio.common.view.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter with at most one header row before the data and one footer row after it.
 * onBindHolder is called for data rows only, with the data index and the adapter position.
 * Item clicks are reported for data rows only, with the data index.
 */
public abstract class RecyclerWithHFAdapter<T> extends BaseRecyclerAdapter<T> {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HEADER = 100001;
    public static final int TYPE_FOOTER = 100002;

    private View mHeaderView;
    private View mFooterView;

    public RecyclerWithHFAdapter(Context context) {
        super(context);
    }

    public RecyclerWithHFAdapter(Context context, List<T> list) {
        super(context, list);
    }

    public void addHeaderView(View view) {
        mHeaderView = view;
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterView = view;
        notifyDataSetChanged();
    }

    public boolean hasHeader() {
        return mHeaderView != null;
    }

    public boolean hasFooter() {
        return mFooterView != null;
    }

    private int headerCount() {
        return hasHeader() ? 1 : 0;
    }

    private boolean isHeader(int position) {
        return hasHeader() && position == 0;
    }

    private boolean isFooter(int position) {
        return hasFooter() && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + mList.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return wrap(mHeaderView);
        }
        if (viewType == TYPE_FOOTER) {
            return wrap(mFooterView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    private BaseViewHolder wrap(View view) {
        // Views built in code have no layout params; they take the full width.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (isHeader(position) || isFooter(position)) {
            return;
        }
        onBindHolder(holder, position - headerCount(), position);
    }

    @Override
    protected int getDataIndex(int adapterPosition) {
        return adapterPosition - headerCount();
    }

    /**
     * Appends after the current data; null or empty is ignored.
     */
    public void addListAtEnd(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = headerCount() + mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Inserts before the current data, right after the header; null or empty is ignored.
     */
    public void addListAtStart(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mList.addAll(0, list);
        notifyItemRangeInserted(headerCount(), list.size());
    }

    public void replaceItem(T item, int index) {
        if (index < 0 || index >= mList.size()) {
            return;
        }
        mList.set(index, item);
        notifyItemChanged(index + headerCount());
    }
}
