/*
 * Lets the user edit their nickname, description and avatar, sends the result to the server with
 * UserNetManager.userUpdate, and on success posts an intent with action UPDATE_USER on RxBus.
 * initDataFromFront reads the UserInfo from the "userInfo" extra or creates an empty one, and that
 * single object is changed in place. bindUserInfo copies its fields into the inputs,
 * onActivityResult writes a chosen avatar into it, and the save button writes the trimmed texts
 * into it just before sending. mAvatarData holds the avatar currently shown so the chooser can
 * preselect it.
 */
package com.prilevio.prilevio.mine.view;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.EditTextLengthFilter;
import com.prilevio.prilevio.common.utils.RxBus;
import com.prilevio.prilevio.common.utils.ToastUtil;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.manager.net.UserNetManager;
import com.prilevio.prilevio.mine.bean.UserInfo;

public class EditProfileActivity extends BaseTitleActivity {

    public static final String UPDATE_USER = "updateUser";

    private ShapeImageView mAvatar;
    private EditText       mEtDesc;
    private EditText       mEtName;
    private TextView       mTvSave;
    /**
     * Avatar name currently on screen. It is passed to ChooseAvatarActivity so that screen
     * preselects it.
     */
    private String         mAvatarData;
    private UserInfo       mUserInfo;

    /**
     * The placeholder and the error image are both the guide_divider colour.
     */
    private ImageRequestConfig mConfig = new ImageRequestConfig
            .Builder().showImageError(R.color.guide_divider)
            .showImagePlaceHolder(R.color.guide_divider).build();


    public static void openEditProfile(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        // Stored as an extra that initDataFromFront reads back with getSerializableExtra under the
        // same key.
        intent.putExtra("userInfo", userInfo);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout rootView) {
        Header.Builder builder = new Header.Builder(this, rootView);
        builder.setTitle(R.string.edit_profile);
        builder.setBackIcon(R.drawable.header_back_icon, view -> finish());
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        View inflate = View.inflate(EditProfileActivity.this, R.layout.activity_edit_profile, null);
        mAvatar = inflate.findViewById(R.id.iv_profile_avatar);
        mEtName = inflate.findViewById(R.id.et_profile_nickname);
        mEtDesc = inflate.findViewById(R.id.et_profile_desc);
        mTvSave = inflate.findViewById(R.id.tv_confirm_edit);
        // The save button gets the theme-coloured background from CommonUtil.
        mTvSave.setBackground(CommonUtil.buildThemeCommonDrawable());
        // Starts with an empty address. bindAvatar later shows the real avatar.
        ZCImageLoader.getInstance().display(mAvatar, "", mConfig);
        return inflate;
    }

    @Override
    protected void setViewListener() {
        // Length caps from EditTextLengthFilter: 10 for the nickname and 50 for the description.
        mEtName.setFilters(new InputFilter[]{new EditTextLengthFilter(EditProfileActivity.this, 10)});
        mEtDesc.setFilters(new InputFilter[]{new EditTextLengthFilter(EditProfileActivity.this, 50)});

        // The result of this launch comes back in onActivityResult under
        // CHOOSE_AVATAR_REQUEST_CODE.
        mAvatar.setOnClickListener(view ->
                ChooseAvatarActivity.openChooseAvatar(EditProfileActivity.this, mAvatarData,
                        ChooseAvatarActivity.CHOOSE_AVATAR_REQUEST_CODE));
        mTvSave.setOnClickListener(view -> {
            // The nickname is trimmed before the checks, so spaces alone count as empty. "abcd" is
            // rejected as too short and "abcde" passes.
            String nickName = mEtName.getEditableText().toString().trim();
            if (TextUtils.isEmpty(nickName)) {
                ToastUtil.showTextViewPrompt("昵称不能为空");
                return;
            }
            if (nickName.length() < 5) {
                ToastUtil.showTextViewPrompt("昵称不能少于5个字");
                return;
            }
            String desc = mEtDesc.getEditableText().toString().trim();
            // mUserInfo is changed before the request is sent. After a failure the edits stay in
            // it, and the next save sends them again.
            mUserInfo.setUsername(nickName);
            mUserInfo.setSummary(desc);
            // Both callbacks dismiss the loading dialog.
            showLoadingDialog(true);
            UserNetManager.getInstance().userUpdate(mUserInfo, new HttpResponseCallback<String>() {
                @Override
                public void onResponse(String response) {
                    dismissLoadingDialog();
                    // The update is announced and the screen closed only on success. On failure
                    // the user stays on this screen with the edits kept.
                    Intent intent = new Intent();
                    intent.setAction(UPDATE_USER);
                    RxBus.getInstance().send(intent);
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String message, Throwable e) {
                    dismissLoadingDialog();
                    ToastUtil.showTextViewPrompt("保存失败");
                }
            });
        });

    }


    @Override
    protected void initDataFromFront(Intent intent) {
        if (intent != null) {
            mUserInfo = (UserInfo) intent.getSerializableExtra("userInfo");
        }
        // Opened without a user, the edits go into a new one; the server knows the user by the
        // login cookie.
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
    }


    @Override
    protected void initDataForActivity() {
        // Fills the inputs from mUserInfo, which initDataFromFront has already made non-null.
        bindUserInfo();
    }

    private void bindUserInfo() {
        String nickName = "";
        String desc = "";
        String avatar = "";
        if (mUserInfo != null) {
            nickName = mUserInfo.getUsername();
            desc = mUserInfo.getSummary();
            avatar = mUserInfo.getAvatar();
        }
        mEtName.setText(nickName);
        // Puts the cursor after the existing text so typing appends to it.
        mEtName.setSelection(mEtName.getText().length());
        mEtDesc.setText(desc);
        mEtDesc.setSelection(mEtDesc.getText().length());
        // Stores the starting avatar through bindAvatar so the chooser can preselect it.
        bindAvatar(avatar);
    }

    /**
     * Showing the avatar and storing its name always happen together, so mAvatarData matches what
     * is on screen.
     */
    private void bindAvatar(String avatar) {
        CommonUtil.showAvatar(avatar, mAvatar, mConfig);
        mAvatarData = avatar;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the avatar chooser that carries data is used. A cancelled pick
        // leaves the avatar unchanged.
        if (requestCode == ChooseAvatarActivity.CHOOSE_AVATAR_REQUEST_CODE &&
                resultCode == RESULT_OK && data != null) {
            String avatar = data.getStringExtra(ChooseAvatarActivity.CHOOSE_AVATAR);
            bindAvatar(avatar);
            // The new avatar only goes into the local UserInfo. It reaches the server with the
            // next save.
            mUserInfo.setAvatar(avatar);
        }
    }
}
