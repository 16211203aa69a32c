/*
 * Renders a feed of user posts with an avatar, a name, expandable text, either a picture grid or a
 * video, a focus button showing the upvote count, and a report button. Each row's view type comes
 * from the post's file type: 1 picks the picture layout and binder, and every other value picks
 * the video ones. Report and focus taps are handed to an OnTrendsListener. Reporting is gated on
 * login and goes through a bottom-sheet reason picker. setFunc lets the owner hide the focus and
 * report buttons for all rows.
 */
package com.prilevio.prilevio.trends.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.utils.dialog.CommonDialog;
import com.prilevio.prilevio.common.utils.dialog.DialogUtils;
import com.prilevio.prilevio.common.view.ExpandableTextView;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.recyclerview.BaseViewHolder;
import com.prilevio.prilevio.common.view.recyclerview.RecyclerWithHFAdapter;
import com.prilevio.prilevio.mine.bean.UserInfo;
import com.prilevio.prilevio.mine.view.LoginActivity;
import com.prilevio.prilevio.trends.bean.TrendsBean;
import com.prilevio.prilevio.trends.view.ItemTrendsPicView;
import com.prilevio.prilevio.trends.view.ItemTrendsVideoView;

import java.util.ArrayList;
import java.util.List;

public class TrendsAdapter extends RecyclerWithHFAdapter<TrendsBean> {

    /**
     * Both buttons show by default; setFunc changes them, and the change takes effect on the next
     * bind.
     */
    private boolean mIsFocus = true;
    private boolean mIsReport = true;

    private OnTrendsListener mListener;

    private ImageRequestConfig mAvatarConfig = new ImageRequestConfig
            .Builder()
            .showImageError(R.color.guide_divider)
            .showImagePlaceHolder(R.color.guide_divider)
            .build();

    /**
     * Shared expand/collapse state, handed to every ExpandableTextView together with the row
     * index, so it outlives individual view holders.
     */
    private SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();

    public TrendsAdapter(Context context) {
        super(context);
    }

    public void setTrendsListener(OnTrendsListener listener) {

        mListener = listener;
    }


    public void setFunc(boolean isFocus, boolean isReport) {

        mIsFocus = isFocus;
        mIsReport = isReport;
    }

    /**
     * Replaces the post at position only when that slot still holds the same id, so a stale
     * position after the list has changed does nothing. Null info, or a position at or past
     * getItemCount(), is ignored.
     */
    public void updateTrends(TrendsBean info, int position) {

        if (info == null) {
            return;
        }

        if (position >= getItemCount()) {
            return;
        }

        final TrendsBean item = getItem(position);

        if (item != null && item.getId() == info.getId()) {

            replaceItem(info, position);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Header and footer types from the base class pass through unchanged. Normal rows take the
        // post's file type, and they stay TYPE_NORMAL if the post is null.
        int type = super.getItemViewType(position);

        if (type == TYPE_NORMAL) {

            final TrendsBean item = getItem(position);
            if (item != null) {
                type = item.getFileType();
            }
        }

        return type;
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int index, int adapterPosition) {

        // The type is recomputed from the adapter position because header and footer rows reach
        // this method too; they get no binding.
        int type = getItemViewType(adapterPosition);

        if (type == TYPE_HEADER ||
                type == TYPE_FOOTER) {

        } else {

            ShapeImageView mImageView = (ShapeImageView) holder.findViewById(R.id.trends_user_avatar);

            TextView mName = (TextView) holder.findViewById(R.id.trends_user_name);

            ExpandableTextView mContent = (ExpandableTextView) holder.findViewById(R.id.expand_text_view);

            ImageView mReport = (ImageView) holder.findViewById(R.id.tv_trends_report);
            TextView mSubscribe = (TextView) holder.findViewById(R.id.tv_trends_focus);

            // Visibility is set on every bind because recycled holders keep their last state.
            mSubscribe.setVisibility(mIsFocus ? View.VISIBLE : View.GONE);

            mReport.setVisibility(mIsReport ? View.VISIBLE : View.GONE);

            final TrendsBean item = getItem(index);

            if (item == null) {
                return;
            }

            final UserInfo user = item.getUser();
            String username = "";
            String avatar = "";

            if (user != null) {

                username = user.getUsername();
                avatar = user.getAvatar();
            }

            final boolean isSelfUpvote = item.isSelfUpvote();

            // The upvote value is cast to int and shown on the focus button.
            final int count = (int) item.getUpvote();

            mReport.setOnClickListener(v -> {
                showReportDialog(item);
            });

            mSubscribe.setOnClickListener(v -> {

                // With no listener set, a focus tap does nothing.
                if (mListener != null) {

                    mListener.onFocus(item, index);
                }
            });

            if (type == 1) {

                bindPic(item, holder);

            } else {

                bindVideo(item, holder);
            }

            mName.setText(TextUtils.isEmpty(username) ? "" : username);

            CommonUtil.showAvatar(avatar, mImageView, mAvatarConfig);

            // The focus icon shows whether the current user has upvoted this post.
            mSubscribe.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                            .getDrawable(isSelfUpvote ? R.drawable.icon_focus : R.drawable.icon_un_focus),
                    null, null, null);


            // Counts above 999 are capped in the label: 1000 shows "999+", and 999 shows "999".
            mSubscribe.setText(count > 999 ? "999+" : String.valueOf(count));

            String desc = item.getContent();

            mContent.changeSkin();
            // Empty or null content is shown as an empty string. The shared mCollapsedStatus and
            // this row's index go along with the text.
            mContent.setText(TextUtils.isEmpty(desc) ? "" : desc, mCollapsedStatus, index);
        }

    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    private void bindPic(TrendsBean info, BaseViewHolder holder) {

        ItemTrendsPicView mPic = (ItemTrendsPicView) holder.findViewById(R.id.item_pic_trends);

        String data = info == null ? null : info.getFileUrl();

        // An empty or null URL hides the grid. Otherwise CommonUtil.convertString2List turns the
        // URL string into the list of images.
        if (!TextUtils.isEmpty(data)) {

            mPic.setVisibility(View.VISIBLE);

            List<String> list = CommonUtil.convertString2List(data);

            mPic.setData(list);

        } else {

            mPic.setVisibility(View.GONE);
        }

    }


    private void bindVideo(TrendsBean info, BaseViewHolder holder) {

        ItemTrendsVideoView mVideo = (ItemTrendsVideoView) holder.findViewById(R.id.item_video_trends);

        String fileUrl = info == null ? null : info.getFileUrl();


        // The whole URL string goes to the video view; an empty or null one hides it.
        if (!TextUtils.isEmpty(fileUrl)) {

            mVideo.setVisibility(View.VISIBLE);

            mVideo.setData(fileUrl);

        } else {

            mVideo.setVisibility(View.GONE);
        }


    }


    private void showReportDialog(final TrendsBean info) {

        // Login is checked first, so a logged-out user is sent to the login screen even before the
        // post is checked for null.
        if (!checkLogin()) {
            return;
        }

        if (info == null) {
            return;
        }


        // Five reasons followed by a cancel entry, shown in this order.
        List<String> contents = new ArrayList<>();

        contents.add(mContext.getString(R.string.report_content1));
        contents.add(mContext.getString(R.string.report_content2));
        contents.add(mContext.getString(R.string.report_content3));
        contents.add(mContext.getString(R.string.report_content4));
        contents.add(mContext.getString(R.string.report_content5));
        contents.add(mContext.getString(R.string.cancel));

        String title = mContext.getString(R.string.report_title);

        // mContext is cast to Activity here, so a non-Activity context throws ClassCastException.
        DialogUtils.getInstance()
                .showOperateBottomDialog((Activity) mContext, title, contents,
                        new CommonDialog.OnDialogOperateListener() {
                            @Override
                            public void onConfirmListener(String name, int index) {

                                // Cancel is recognised by its text, so it must match the string
                                // added last above.
                                if (TextUtils.equals(name, mContext.getString(R.string.cancel))) {
                                    //取消操作
                                    return;
                                }

                                // The report type is one-based: index 0 (the first reason) gives
                                // type 1, and the fifth reason gives 5.
                                int type = index + 1;

                                if (mListener != null) {

                                    mListener.onReport(info, type, name);
                                }
                            }


                            @Override
                            public void onCancelListener() {
                            }
                        });
    }

    /**
     * 判断用户是否登录
     * 如果已经登录返回true,
     * 没有登录则跳转到登录页面
     */
    private boolean checkLogin() {

        boolean isLogin = SharePreferenceUtils.getInstance().getLoginStatus();

        if (!isLogin) {
            LoginActivity.openLogin(mContext);
        }

        return isLogin;
    }

    @Override
    protected int onCreateViewById(int viewType) {

        // Mirrors getItemViewType: type 1 gets the picture layout, and every other type the video
        // layout.
        return viewType == 1 ? R.layout.item_pic_trends : R.layout.item_video_trends;
    }


    /**
     * Callbacks the owner implements to act on report and focus taps.
     */
    public interface OnTrendsListener {

        void onReport(TrendsBean info, int type, String name);

        void onFocus(TrendsBean info, int index);
    }
}
