/*
 * Lets the user pick a theme colour from a list, stores the chosen value and broadcasts an intent
 * with action CHANGE_SKIN on RxBus before closing. initDataForActivity pairs the resource arrays
 * skin_name_list and skin_value_list by index into SkinBean items, and marks the entry equal to
 * the stored colour. SkinAdapter draws each name with a check icon on the selected row.
 * setViewListener uses mAdapter, which only onCreateView creates, so the view must be built before
 * the listener is set.
 */
package com.prilevio.prilevio.mine.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.utils.RxBus;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.recyclerview.BaseRecyclerAdapter;
import com.prilevio.prilevio.common.view.recyclerview.BaseViewHolder;
import com.prilevio.prilevio.common.view.recyclerview.DividerItemDecoration;
import com.prilevio.prilevio.mine.bean.SkinBean;

import java.util.ArrayList;
import java.util.List;

public class ChangeSkinActivity extends BaseTitleActivity {
    //RxBus根据Action过滤想要的消息
    public static final String CHANGE_SKIN = "changeSkin";

    private RecyclerView mRecyclerView;
    private SkinAdapter  mAdapter;

    public static void openChooseSkin(Activity activity) {
        Intent intent = new Intent(activity, ChangeSkinActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout rootView) {
        Header.Builder builder = new Header.Builder(this, rootView);
        builder.setTitle(R.string.change_skin);
        builder.setBackIcon(R.drawable.header_back_icon, view -> finish());
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        // The list sits in a FrameLayout with 15 dp padding on the left and right, 10 dp at the
        // bottom and none at the top.
        FrameLayout flLayout = new FrameLayout(ChangeSkinActivity.this);
        flLayout.setPadding(ScreenUtils.dp2px(15),
                0, ScreenUtils.dp2px(15), ScreenUtils.dp2px(10));
        mRecyclerView = new RecyclerView(ChangeSkinActivity.this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ChangeSkinActivity.this));
        // Draws dividers between rows in the guide_divider colour.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(ChangeSkinActivity.this,
                R.color.guide_divider));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Turns off the overscroll glow at the ends of the list.
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new SkinAdapter(ChangeSkinActivity.this);
        mRecyclerView.setAdapter(mAdapter);
        flLayout.addView(mRecyclerView, lp);
        return flLayout;
    }

    @Override
    protected void setViewListener() {
        // On a tap, the click updates the check, saves the colour value, announces the change and
        // closes the screen.
        mAdapter.setOnItemClickListener((parent, view, position, id) -> {
            SkinBean item = mAdapter.getItem(position);
            // A position with no item is ignored, so the selection and the stored colour stay as
            // they were.
            if (item == null) {
                return;
            }
            mAdapter.setSelect(position);
            // The colour is written before the message is sent, so the stored value is already
            // updated when the message goes out.
            SharePreferenceUtils.getInstance().putDefaultColor(item.getValue());
            Intent intent = new Intent();
            intent.setAction(CHANGE_SKIN);
            //发送全局消息
            RxBus.getInstance().send(intent);
            finish();
        });
    }


    @Override
    protected void initDataForActivity() {
        // The arrays are paired by index, and the loop runs over the name array's length.
        // skin_value_list therefore needs at least as many entries, or skinValue[i] throws
        // ArrayIndexOutOfBoundsException.
        String[] skinName = getResources().getStringArray(R.array.skin_name_list);
        String[] skinValue = getResources().getStringArray(R.array.skin_value_list);
        List<SkinBean> list = new ArrayList<>();
        for (int i = 0; i < skinName.length; i++) {
            list.add(new SkinBean(skinName[i], skinValue[i]));
            // If the stored colour matches no value, mSelect stays 0 and the first row is checked.
            // If several values match, the last one wins because the loop never stops early.
            if (TextUtils.equals(SharePreferenceUtils.getInstance().getDefaultColor(), skinValue[i])) {
                // The index is set directly without a redraw, because the list is filled right
                // after the loop.
                mAdapter.mSelect = i;
            }
        }
        mAdapter.replaceList(list);
    }


    /**
     * Binds SkinBean items to item_skin rows. Only the row at mSelect shows the check icon.
     */
    public class SkinAdapter extends BaseRecyclerAdapter<SkinBean> {

        
        /**
         * Index of the checked row. It starts at 0, so the first row is checked until a stored
         * colour matches another entry.
         */
        int mSelect = 0;

        public SkinAdapter(Context context) {
            super(context);
        }

        /**
         * Redraws every row, because both the previously checked row and the newly checked row
         * change.
         */
        public void setSelect(int position) {
            this.mSelect = position;
            notifyDataSetChanged();
        }

        @Override
        protected void onBindHolder(BaseViewHolder holder, int position, int viewType) {
            TextView tvSkin = (TextView) holder.findViewById(R.id.tv_skin);
            ImageView iv = (ImageView) holder.findViewById(R.id.iv_seleced_skin);
            // The check icon's colour comes from the stored colour. It is blue only when the
            // stored value equals "#1D98E3" and red for any other value, including an empty one.
            if (!TextUtils.equals(SharePreferenceUtils.getInstance().getDefaultColor(), "#1D98E3")) {
                iv.setImageResource(R.drawable.icon_seleced_red);
            } else {
                iv.setImageResource(R.drawable.icon_seleced_blue);
            }
            // GONE rather than INVISIBLE, so unchecked rows take no space for the icon.
            iv.setVisibility((mSelect == position) ? View.VISIBLE : View.GONE);
            if (mAdapter == null) {
                return;
            }

            tvSkin.setText(getItem(position).getName());
        }

        @Override
        protected int onCreateViewById(int i) {
            return R.layout.item_skin;
        }
    }
}
