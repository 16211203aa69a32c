/*
 * Supplies the rows of a list with optional header and footer, where each data item picks its own
 * row type. getItemViewType turns normal rows into the item's own type, type 1000 reuses one view
 * supplied from outside, and only type 1003 with NewsBean data gets a title and a thumbnail. The
 * sticky view must be set before a type 1000 row is created.
 */
package com.prilevio.prilevio.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.bean.ComposeBean;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.common.view.recyclerview.BaseViewHolder;
import com.prilevio.prilevio.common.view.recyclerview.RecyclerWithHFAdapter;
import com.prilevio.prilevio.main.bean.NewsBean;

import java.util.List;

public class MainAdapter extends RecyclerWithHFAdapter<ComposeBean> {

    private View mStickyView;

    /**
     * Built once per adapter and shared by every thumbnail load: the error and placeholder images
     * are both the divider colour.
     */
    private ImageRequestConfig mConfig;

    {
        mConfig = new ImageRequestConfig.Builder()
                .showImageError(R.color.guide_divider)
                .showImagePlaceHolder(R.color.guide_divider)
                .build();
    }

    public MainAdapter(Context ctx) {
        super(ctx);
    }

    public MainAdapter(Context ctx, List<ComposeBean> data) {
        super(ctx, data);
    }


    /**
     * Must be called before any item of type 1000 reaches onCreateViewHolder, or the holder wraps
     * a null view.
     */
    public void setStickyView(View stickyView) {
        this.mStickyView = stickyView;
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        if (type == TYPE_NORMAL) {
            // The header takes adapter position 0, so with a header position 3 maps to data index
            // 2.
            int dataPosition = hasHeader() ? position - 1 : position;
            ComposeBean bean = getItem(dataPosition);
            if (bean != null) {
                // The item's own type replaces TYPE_NORMAL, which lets onCreateViewHolder and
                // onBindHolder tell row types apart.
                return bean.getType();
            }
        }
        return type;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1000) {
            // Every type 1000 holder wraps the same view instance.
            return new BaseViewHolder(mStickyView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);   //吸顶视图的type为1000
        // Tags the row view with a Boolean that is true only for a sticky row.
        holder.getView().setTag(viewType == 1000);
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int dataPosition, int position) {
        int viewType = getItemViewType(position);

        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            return;
        }
        ComposeBean item = getItem(dataPosition);
        if (item == null) {
            return;
        }
        Object data = item.getData();
        // Only this type with NewsBean data is filled in; other types keep the layout's defaults.
        if (viewType == 1003 && data instanceof NewsBean) {
            final TextView content = (TextView) holder.findViewById(R.id.tv_item_desc);
            final ShapeImageView thumbnail = (ShapeImageView) holder.findViewById(R.id.iv_item_pic);
            final TextView count = (TextView) holder.findViewById(R.id.item_read_count);

            NewsBean newsBean = (NewsBean) data;
            content.setText(newsBean.getTitle());
            ZCImageLoader.getInstance().display(thumbnail, newsBean.getThumbnail(), mConfig);
        }
    }

    @Override
    protected int onCreateViewById(int type) {
        // Every row type inflates the same layout, so all types share the view ids looked up in
        // onBindHolder.
        return R.layout.item_common;
    }
}
