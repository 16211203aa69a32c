/*
 * Shows the personal-center screen, switching between a login prompt and a user card based on the
 * login flag and the user JSON kept in shared preferences. onCreateView builds the views, fills
 * the settings list in code and subscribes to RxBus; initDataForActivity then fills the version
 * row and does the first bind. A user-update action, which LoginActivity sends after a successful
 * login, rebinds the card, and a skin-change action restyles the login button. Both subscriptions
 * live in one CompositeSubscription that onDestroyView disposes.
 */
package com.prilevio.prilevio.mine.view;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleFragment;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.AppContextUtils;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.RxBus;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.utils.ToastUtil;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ItemLine;
import com.prilevio.prilevio.common.view.ItemLineArrow;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.manager.net.UserNetManager;
import com.prilevio.prilevio.mine.bean.UserInfo;
import com.prilevio.prilevio.trends.view.MyTrendsActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 个人中心
 */
public class MineFragment extends BaseTitleFragment {
    /**
     * Parsed from the stored JSON in bindUserInfo and set to null while logged out. It is handed
     * to the profile editor and to userLogout.
     */
    private UserInfo mUserInfo;
    private LinearLayout mLoginContainer;
    private TextView mTvLogin;
    private TextView mTvLogout;
    private RelativeLayout mUserInfoContainer;
    private ShapeImageView mUserAvatar;
    private TextView mUserName;
    private TextView mUserDesc;
    private ItemLineArrow.Builder mSkin;
    private ItemLineArrow.Builder mClearCache;
    private ItemLineArrow.Builder mVersion;
    private ItemLineArrow.Builder mComment;
    private ItemLineArrow.Builder mFeedBack;
    private ItemLineArrow.Builder mAbout;
    /**
     * The "my trends" block; bindUserInfo shows or hides it together with the user card.
     */
    private View mTrends;

    /**
     * Created anew in each initRx call, then unsubscribed and dropped in onDestroyView, which ties
     * the RxBus listeners to the view's lifetime.
     */
    private CompositeSubscription mSubscription;

    /**
     * The placeholder and the error image use the same divider color, so a loading avatar and a
     * failed one look alike.
     */
    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
            .showImageError(R.color.guide_divider)
            .showImagePlaceHolder(R.color.guide_divider)
            .build();

    @Override
    protected Header onCreateHeader(RelativeLayout rlContainer) {
        Header.Builder builder = new Header.Builder(getActivity(), rlContainer);
        // The header built here is hidden again in onCreateView by hideTitleHeader.
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        hideTitleHeader();
        View contentView = View.inflate(getActivity(), R.layout.fragment_mine, null);
        mLoginContainer = contentView.findViewById(R.id.ll_login_container);
        mTvLogin = contentView.findViewById(R.id.tv_login);
        mTvLogin.setBackground(CommonUtil.buildThemeCommonDrawable());
        mTvLogout = contentView.findViewById(R.id.tv_logout);

        mUserInfoContainer = contentView.findViewById(R.id.rl_user_info);
        mUserAvatar = contentView.findViewById(R.id.iv_user_avatar);
        // An empty URL displays the placeholder until bindUserInfo loads the real avatar.
        ZCImageLoader.getInstance().display(mUserAvatar, "", mConfig);
        mUserName = contentView.findViewById(R.id.tv_user_name);
        mUserDesc = contentView.findViewById(R.id.tv_user_desc);

        LinearLayout llSetting = contentView.findViewById(R.id.ll_setting);
        initView(llSetting);
        // Subscribing here, after every view field is assigned, means the onNext handlers find the
        // views they update.
        initRx();
        return contentView;
    }

    /**
     * Rows are appended in display order: trends block, skin, cache, version, comment, feedback,
     * about. Each of the last six is followed by a divider inset 16dp on both sides.
     */
    private void initView(LinearLayout container) {
        // 我的动态
        mTrends = buildMyTrends();
        container.addView(mTrends);
        // 换肤
        mSkin = new ItemLineArrow.Builder(getActivity())
                .setStartContent(getString(R.string.change_skin))
                .setOnItemClickListener(view -> {
                    ChangeSkinActivity.openChooseSkin(getActivity());
                });
        container.addView(mSkin.build());
        View itemLine = new ItemLine.Builder(getActivity(), container)
                .setMarginLeft(ScreenUtils.dp2px(16))
                .setMarginRight(ScreenUtils.dp2px(16))
                .build();
        container.addView(itemLine);
        // 清除缓存
        mClearCache = new ItemLineArrow.Builder(getActivity())
                .setStartContent(getString(R.string.clear_cache))
                .setOnItemClickListener(view -> {
                    clearCache();
                });
        container.addView(mClearCache.build());
        itemLine = new ItemLine.Builder(getActivity(), container)
                .setMarginLeft(ScreenUtils.dp2px(16))
                .setMarginRight(ScreenUtils.dp2px(16))
                .build();
        container.addView(itemLine);
        // 当前版本
        mVersion = new ItemLineArrow.Builder(getActivity())
                .setStartContent(getString(R.string.current_version))
                .setArrowVisible(false);
        container.addView(mVersion.build());
        itemLine = new ItemLine.Builder(getActivity(), container)
                .setMarginLeft(ScreenUtils.dp2px(16))
                .setMarginRight(ScreenUtils.dp2px(16))
                .build();
        container.addView(itemLine);
        // 评论
        mComment = new ItemLineArrow.Builder(getActivity())
                .setStartContent(getString(R.string.comment))
                .setOnItemClickListener(view -> openMarket());
        container.addView(mComment.build());
        itemLine = new ItemLine.Builder(getActivity(), container)
                .setMarginLeft(ScreenUtils.dp2px(16))
                .setMarginRight(ScreenUtils.dp2px(16))
                .build();
        container.addView(itemLine);
        // 反馈
        mFeedBack = new ItemLineArrow.Builder(getActivity())
                .setStartContent(getString(R.string.feedback))
                .setOnItemClickListener(view -> {
                    FeedbackActivity.openFeedback(getActivity());
                });
        container.addView(mFeedBack.build());
        itemLine = new ItemLine.Builder(getActivity(), container)
                .setMarginLeft(ScreenUtils.dp2px(16))
                .setMarginRight(ScreenUtils.dp2px(16))
                .build();
        container.addView(itemLine);
        // 关于app
        mAbout = new ItemLineArrow.Builder(getActivity())
                .setStartContent(getString(R.string.about_app))
                .setOnItemClickListener(view -> {
                    AboutActivity.openAbout(getActivity());
                });
        container.addView(mAbout.build());
        itemLine = new ItemLine.Builder(getActivity(), container)
                .setMarginLeft(ScreenUtils.dp2px(16))
                .setMarginRight(ScreenUtils.dp2px(16))
                .build();
        container.addView(itemLine);
    }

    /**
     * Wraps the trends row between two 20dp spacer strips in a vertical layout, so hiding the
     * returned view hides the strips too.
     */
    private View buildMyTrends() {
        LinearLayout parent = new LinearLayout(getActivity());
        parent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(20));
        View view = new View(getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.color_F7F7F9));
        parent.addView(view, params);
        ItemLineArrow.Builder trendsBuilder = new ItemLineArrow.Builder(getActivity())
                .setStartContent(getString(R.string.my_trends))
                .setOnItemClickListener(toView -> {
                    MyTrendsActivity.openMyTrends(getActivity());
                });
        parent.addView(trendsBuilder.build());
        view = new View(getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.color_F7F7F9));
        parent.addView(view, params);
        return parent;
    }

    @Override
    protected void setViewListener() {
        mTvLogin.setOnClickListener(view -> {
            LoginActivity.openLogin(getActivity());
        });
        mTvLogout.setOnClickListener(view -> {
            logout();
        });
        mUserInfoContainer.setOnClickListener(view -> {
            // Passes whatever bindUserInfo last parsed into mUserInfo.
            EditProfileActivity.openEditProfile(getActivity(), mUserInfo);
        });
    }

    @Override
    protected void initDataForActivity() {
        // The version label is a fixed string, written into the version row's end content.
        String version = "v1.1.1";
        if (!TextUtils.isEmpty(version)) {
            mVersion.setEndContent(version);
        }
        // First bind once the views exist; later binds come from the RxBus listener and from
        // logout.
        bindUserInfo();
    }

    private void initRx() {
        mSubscription = new CompositeSubscription();
        //RxBus监听用户登陆
        Subscription subscription = RxBus.getInstance()
                .toObservable(Intent.class)
                .filter(intent -> intent != null && TextUtils.equals(intent.getAction(), EditProfileActivity.UPDATE_USER))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Intent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Intent intent) {
                        bindUserInfo();
                    }
                });
        mSubscription.add(subscription);
        // RxBus监听皮肤更换
        subscription = RxBus.getInstance()
                .toObservable(Intent.class)
                .filter(intent -> intent != null && TextUtils.equals(intent.getAction(), ChangeSkinActivity.CHANGE_SKIN))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Intent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Intent intent) {
                        // Rebuilds the drawable so the login button takes on the new theme.
                        mTvLogin.setBackground(CommonUtil.buildThemeCommonDrawable());
                    }
                });
        mSubscription.add(subscription);
    }

    private void bindUserInfo() {
        // Both conditions must hold: a set login flag with empty JSON is treated as logged out.
        boolean isLogin = SharePreferenceUtils.getInstance().getLoginStatus();
        String userInfoJson = SharePreferenceUtils.getInstance().getUserInfo();
        if (isLogin && !TextUtils.isEmpty(userInfoJson)) {
            mLoginContainer.setVisibility(View.GONE);
            mUserInfoContainer.setVisibility(View.VISIBLE);
            mTvLogout.setVisibility(View.VISIBLE);
            mTrends.setVisibility(View.VISIBLE);
            // Gson returns null for a JSON null literal, hence the guard below that falls back to
            // empty strings.
            mUserInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            String userName = "";
            String userDesc = "";
            String avatar = "";
            if (null != mUserInfo) {
                userName = mUserInfo.getUsername();
                userDesc = mUserInfo.getSummary();
                avatar = mUserInfo.getAvatar();
            }
            mUserName.setText(userName);
            // An empty or missing summary shows the default description instead of a blank line.
            if (TextUtils.isEmpty(userDesc)) {
                userDesc = getString(R.string.default_user_desc);
            }
            mUserDesc.setText(userDesc);
            CommonUtil.showAvatar(avatar, mUserAvatar, mConfig);
        } else {
            // The logged-out branch also removes the user record through UserNetManager, each time
            // it runs.
            mUserInfo = null;
            mLoginContainer.setVisibility(View.VISIBLE);
            mUserInfoContainer.setVisibility(View.GONE);
            mTvLogout.setVisibility(View.GONE);
            mTrends.setVisibility(View.GONE);
            UserNetManager.getInstance().removeUserInfo();
        }
    }

    /**
     * Shows the loading dialog, waits one second on the computation scheduler, then shows the
     * success toast. The single emitted item triggers the toast, and completion or error closes
     * the dialog.
     */
    private void clearCache() {
        showLoadingDialog(true);
        Observable.just("")
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        ToastUtil.showTextViewPrompt("清除成功");
                    }
                });
    }

    private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + AppContextUtils.getPackageName(getActivity()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the store app start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showTextViewPrompt("您的手机没有安装Android应用市场");
            e.printStackTrace();
        }
    }

    private void logout() {
        showLoadingDialog(true);
        // The logout button is visible only in the logged-in branch of bindUserInfo, which also
        // sets mUserInfo from the parsed JSON.
        UserNetManager.getInstance().userLogout(mUserInfo, new HttpResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoadingDialog();
                // Rebinds from preferences rather than forcing the logged-out layout, so the
                // screen reflects whatever state userLogout left stored.
                bindUserInfo();
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                dismissLoadingDialog();
                // A failed logout leaves the card and the logout button as they were.
                ToastUtil.showTextViewPrompt("退出失败");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a second call harmless and let the next onCreateView start
        // a fresh CompositeSubscription.
        if (null != mSubscription) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }
}
