/*
 * Binds a mixed list in which each ComposeBean carries its own view type and data. Type 1000 rows
 * show a section title string, 1001 rows a news item and 1002 rows a comment with its author.
 * getItemViewType maps adapter positions past the base class's header onto the bean list,
 * onCreateViewById picks the layout for that type, and onBindHolder fills it. onBindViewHolder
 * also tags each row's view with whether it is a 1000 row, for the sticky effect.
 */
package com.prilevio.prilevio.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.bean.ComposeBean;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.common.view.recyclerview.BaseViewHolder;
import com.prilevio.prilevio.common.view.recyclerview.RecyclerWithHFAdapter;
import com.prilevio.prilevio.main.bean.CommentBean;
import com.prilevio.prilevio.main.bean.NewsBean;

import java.util.List;

public class ComposeAdapter extends RecyclerWithHFAdapter<ComposeBean> {
    /**
     * Placeholder and error image for news thumbnails.
     */
    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
            .showImageError(R.drawable.icon_small_place_holder)
            .showImagePlaceHolder(R.drawable.icon_small_place_holder)
            .build();
    /**
     * Avatars show a divider-colored fill while loading or when loading fails.
     */
    private ImageRequestConfig mAvatarConfig = new ImageRequestConfig.Builder()
            .showImageError(R.color.guide_divider)
            .showImagePlaceHolder(R.color.guide_divider)
            .build();

    public ComposeAdapter(Context context) {
        super(context);
    }

    public ComposeAdapter(Context context, List<ComposeBean> itemList) {
        super(context, itemList);
    }

    @Override
    public int getItemViewType(int position) {
        // The base's header and footer types are returned as they are; only normal rows take the
        // bean's own type.
        int itemType = super.getItemViewType(position);
        if (itemType == TYPE_NORMAL) {
            // Shifts past the header, so with a header shown, adapter position 3 reads bean index
            // 2.
            position = hasHeader() ? position - 1 : position;
            ComposeBean composeBean = getItem(position);
            // A missing bean keeps the base's normal type.
            if (composeBean != null) {
                return composeBean.getType();
            }
        }
        return itemType;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The tag is a Boolean, true only for 1000 rows, stored on the row's view for the sticky
        // effect to read.
        int viewType = getItemViewType(position);
        boolean isSticky = viewType == 1000;
        // RecyclerView的Sticky效果
        holder.getView().setTag(isSticky);
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position, int adapterPosition) {
        // position is used as the bean index and adapterPosition for the type, matching the shift
        // in getItemViewType.
        int realType = getItemViewType(adapterPosition);
        if (realType == TYPE_HEADER || realType == TYPE_FOOTER) {
            return;
        }
        ComposeBean composeBean = getItem(position);
        if (composeBean == null) {
            return;
        }
        Object data = composeBean.getData();
        // Type and data class are both checked; a bean whose data does not match its type leaves
        // the row's earlier content in place.
        if (realType == 1000) {
            TextView tvSticky = (TextView) holder.findViewById(R.id.tv_sticky);
            // Non-string data gives an empty title.
            tvSticky.setText(data instanceof String ? (String) data : "");
        } else if (realType == 1001 && data instanceof NewsBean) {
            NewsBean newsBean = (NewsBean) data;
            TextView tvTitle = (TextView) holder.findViewById(R.id.tv_compose_title);
            ShapeImageView ivNews = (ShapeImageView) holder.findViewById(R.id.iv_compose_news);
            TextView tvReadCount = (TextView) holder.findViewById(R.id.tv_compose_news_read_count);
            tvTitle.setText(newsBean.getTitle());
            // Passes 0 and 480 to buildThumbnail, the same arguments SplashActivity uses for the
            // ad image.
            String url = CommonUtil.buildThumbnail(newsBean.getThumbnail(), 0, 480);
            ZCImageLoader.getInstance().display(ivNews, url, mConfig);
            tvReadCount.setText(newsBean.getRecommend() + "人浏览");
        } else if (realType == 1002 && data instanceof CommentBean) {
            CommentBean commentBean = (CommentBean) data;

            ShapeImageView ivAvatar = (ShapeImageView) holder.findViewById(R.id.compose_comment_avatar);
            TextView tvNickname = (TextView) holder.findViewById(R.id.compose_comment_name);
            TextView tvContent = (TextView) holder.findViewById(R.id.tv_compose_comment);
            TextView tvTime = (TextView) holder.findViewById(R.id.compose_comment_time);
            // Defaults to empty strings, so a comment without a user or with blank fields shows no
            // recycled name or avatar from another row.
            String nickname = "";
            String avatar = "";
            if (commentBean.getUser() != null) {
                nickname = !TextUtils.isEmpty(commentBean.getUser().getUsername()) ? commentBean.getUser().getUsername() : "";
                avatar = !TextUtils.isEmpty(commentBean.getUser().getAvatar()) ? commentBean.getUser().getAvatar() : "";
            }
            tvNickname.setText(nickname);
            tvContent.setText(commentBean.getComment());
            tvTime.setText(commentBean.getUpdatetime());
            CommonUtil.showAvatar(avatar, ivAvatar, mAvatarConfig);
        }
    }

    @Override
    protected int onCreateViewById(int viewType) {
        // Any type other than the three falls back to the sticky layout.
        if (viewType == 1000) {
            return R.layout.item_sticky_view;
        } else if (viewType == 1001) {
            return R.layout.item_compose_news_view;
        } else if (viewType == 1002) {
            return R.layout.item_compose_comment_view;
        } else {
            return R.layout.item_sticky_view;
        }
    }

}
