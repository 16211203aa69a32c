package com.prilevio.prilevio.common.view.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of T. Subclasses give the layout of each view type and bind each row.
 * The item view's plain tag is left to subclasses.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected List<T> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    public BaseRecyclerAdapter(Context context, List<T> list) {
        mContext = context;
        if (list != null) {
            mList.addAll(list);
        }
    }

    /**
     * @param holder         the row
     * @param position       index into the data list
     * @param typeOrPosition the view type here; RecyclerWithHFAdapter passes the adapter position
     */
    protected abstract void onBindHolder(BaseViewHolder holder, int position, int typeOrPosition);

    /**
     * @return the layout resource to inflate for this view type
     */
    protected abstract int onCreateViewById(int viewType);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(onCreateViewById(viewType), parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION || mOnItemClickListener == null) {
                return;
            }
            int index = getDataIndex(adapterPosition);
            if (index >= 0 && index < mList.size()) {
                mOnItemClickListener.onItemClick(this, v, index, getItemId(adapterPosition));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindHolder(holder, position, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Maps an adapter position to an index into the data list.
     */
    protected int getDataIndex(int adapterPosition) {
        return adapterPosition;
    }

    /**
     * @return the item at that data index, or null when the index is out of range
     */
    public T getItem(int index) {
        if (index < 0 || index >= mList.size()) {
            return null;
        }
        return mList.get(index);
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Replaces all data; null clears the list.
     */
    public void replaceList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * @param position index into the data list
         */
        void onItemClick(RecyclerView.Adapter<?> parent, View view, int position, long id);
    }
}
