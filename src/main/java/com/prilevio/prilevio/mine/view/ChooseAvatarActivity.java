/*
 * Shows the built-in avatars in a three-column grid and returns the one the user picks to the
 * calling activity. openChooseAvatar passes the current avatar under AVATAR_DATA and starts this
 * screen for a result. initDataFromFront reads that extra into mAvatar, and onCreateView passes it
 * to AvatarAdapter.setSelect to preselect the matching entry, so the intent must be read before
 * the view is built. Tapping a cell moves mSelect, and the header's confirm text returns the
 * selected entry under CHOOSE_AVATAR with RESULT_OK. Each entry of default_avatar_list is a
 * drawable name that is resolved to an image when its cell is bound.
 */
package com.prilevio.prilevio.mine.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.utils.AppContextUtils;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.recyclerview.BaseViewHolder;

public class ChooseAvatarActivity extends BaseTitleActivity {

    /**
     * Key of the result extra that holds the chosen avatar name.
     */
    public static final String CHOOSE_AVATAR = "chooseAvatar";

    /**
     * Key of the incoming extra that holds the avatar to preselect.
     */
    public static final String AVATAR_DATA = "avatarData";

    /**
     * Request code that callers such as EditProfileActivity pass in and check again in
     * onActivityResult.
     */
    public static final int CHOOSE_AVATAR_REQUEST_CODE = 1000;

    private RecyclerView mRecyclerView;
    private AvatarAdapter  mAdapter;
    private String         mAvatar;

    public static void openChooseAvatar(Activity activity, String avatar, int requestCode) {
        Intent intent = new Intent(activity, ChooseAvatarActivity.class);
        intent.putExtra(AVATAR_DATA, avatar);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout rootView) {
        Header.Builder builder = new Header.Builder(this, rootView);
        builder.setTitle(R.string.profile_choose_avatar);
        builder.setBackIcon(R.drawable.header_back_icon, view -> finish());
        // Confirm always returns a result, even if nothing was tapped. The value is the entry at
        // mSelect, which is entry 0 when the incoming avatar was empty or not in the list. The
        // back icon finishes without setResult, so the caller receives RESULT_CANCELED.
        builder.setRightText(R.string.confirm, view -> {
            Intent intent = new Intent();
            intent.putExtra(CHOOSE_AVATAR, mAdapter.getSelectAvatar());
            setResult(RESULT_OK, intent);
            finish();
        });

        return builder.build();
    }

    @Override
    protected View onCreateView() {
        FrameLayout flLayout = new FrameLayout(ChooseAvatarActivity.this);
        flLayout.setPadding(ScreenUtils.dp2px(15),
                0, ScreenUtils.dp2px(15), ScreenUtils.dp2px(10));
        mRecyclerView = new RecyclerView(ChooseAvatarActivity.this);
        // Three columns, so for example entry 4 sits in the second row, first column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(ChooseAvatarActivity.this, 3));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new AvatarAdapter(ChooseAvatarActivity.this);
        mRecyclerView.setAdapter(mAdapter);
        // The selection is set as soon as the adapter is created, so the first binding already
        // checks the right cell.
        mAdapter.setSelect(mAvatar);
        flLayout.addView(mRecyclerView, lp);
        return flLayout;
    }


    @Override
    protected void initDataFromFront(Intent intent) {
        super.initDataFromFront(intent);
        // With no intent, mAvatar stays null and setSelect returns early, keeping entry 0
        // selected.
        if (intent != null) {
            mAvatar = intent.getStringExtra(AVATAR_DATA);
        }
    }

    @Override
    protected void setViewListener() {

    }


    public class AvatarAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        /**
         * Index into mAvatarArray of the checked cell. It is 0 by default.
         */
        private int mSelect = 0;
        private Context  mContext;
        private String[] mAvatarArray;

        public AvatarAdapter(Context context) {
            mContext = context;
            // The array is loaded once from the enclosing activity's resources. Its entries are
            // drawable names.
            mAvatarArray = getResources().getStringArray(R.array.default_avatar_list);
        }

        /**
         * Only an exact string match moves the selection. An empty name or an empty array leaves
         * mSelect unchanged.
         */
        private void setSelect(String avatar) {
            if (TextUtils.isEmpty(avatar)) {
                return;
            }
            if (mAvatarArray == null || mAvatarArray.length <= 0) {
                return;
            }
            // the current selection stays when the avatar is not in the list
            for (int i = 0; i < mAvatarArray.length; i++) {
                if (TextUtils.equals(avatar, mAvatarArray[i])) {
                    // The first matching entry wins because the method returns at once.
                    mSelect = i;
                    return;
                }
            }
        }

        /**
         * Requires a non-empty array, since mSelect is used as an index without a bounds check.
         */
        public String getSelectAvatar() {
            return mAvatarArray[mSelect];
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent for layout params but not attached, because RecyclerView
            // attaches the item view itself.
            return new BaseViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_avatar, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, final int position) {
            ShapeImageView ivAvatar = (ShapeImageView) holder.findViewById(R.id.iv_avatar);
            ImageView ivSelected = (ImageView) holder.findViewById(R.id.icon_avatar_select);
            TextView tvAvatar = (TextView) holder.findViewById(R.id.tv_avatar);
            if (mAdapter == null) {
                return;
            }
            //默认选中第一项
            ivSelected.setVisibility((position == mSelect) ? View.VISIBLE : View.GONE);

            // Looks up a drawable by the entry's name in this app's package. If no drawable has
            // that name, the result is 0.
            int identifier = mContext.getResources().getIdentifier(mAvatarArray[position],
                    "drawable", AppContextUtils.getPackageName(mContext));
            ivAvatar.setImageResource(identifier);
            // The label is 头像 plus the 1-based position, so position 0 shows 头像1.
            tvAvatar.setText("头像" + (position + 1));
            // Tapping moves the check to this cell and redraws the whole grid so the old check
            // disappears. The confirm button reads the new value.
            holder.itemView.setOnClickListener(view -> {
                mSelect = position;
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            // A null array yields an empty grid instead of an exception.
            return mAvatarArray == null ? 0 : mAvatarArray.length;
        }
    }
}
