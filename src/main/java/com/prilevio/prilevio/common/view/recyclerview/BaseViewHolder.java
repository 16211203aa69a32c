/*
 * Wraps a row view for the recycler adapters and caches child lookups by id.
 */
package com.prilevio.prilevio.common.view.recyclerview;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that remembers the child views it has looked up by id.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The first lookup of an id walks the row and later ones hit the cache, though an id that was
     * not found is searched again each time.
     */
    public View findViewById(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public View getView() {
        return itemView;
    }
}
