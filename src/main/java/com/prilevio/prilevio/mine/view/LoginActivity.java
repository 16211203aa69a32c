/*
 * Signs a user in with a phone number and an SMS code. Text watchers on the two fields decide
 * which buttons are enabled: a phone number that matches the pattern unlocks the code button, and
 * two non-empty fields unlock the login button. Tapping the code button starts a shared 60-second
 * CountDownTimer before the send request goes out, and while the mIsCountdown flag is set,
 * setVerifyEnable ignores every call. A successful login broadcasts an update over RxBus, then
 * either finishes or opens the main screen, depending on the extra read in initDataFromFront.
 */
package com.prilevio.prilevio.mine.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.prilevio.MainActivity;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.RxBus;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.utils.ToastUtil;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.main.view.ProtocolWebActivity;
import com.prilevio.prilevio.manager.net.UserNetManager;
import com.prilevio.prilevio.mine.bean.UserInfo;

import java.util.regex.Pattern;

/**
 * 登录
 * <p>
 * Phone plus SMS-code login screen. The code button and the login button are enabled separately,
 * and a 60-second lock keeps the code button from being re-enabled while a countdown runs.
 */
public class LoginActivity extends BaseTitleActivity {

    private EditText mEtPhone;
    private EditText mEtVerify;
    private TextView mTvLogin;
    private TextView mTvLoginProtocol;
    /**
     * Read once in onCreateView. setVerifyEnable paints the enabled code button with it, so it
     * must be set before the first enabling call.
     */
    private int mThemeColor;
    TextView mTvGetVerify;
    /**
     * True from verifyCountDown until the timer finishes or the send fails. While it is true,
     * setVerifyEnable returns without touching the button.
     */
    boolean mIsCountdown;

    /**
     * Intent extra key shared by openLoginSingleTask, which writes it, and initDataFromFront,
     * which reads it.
     */
    private static String SINGLE_TASK = "singleTask";
    /**
     * Chooses what a successful login does: true opens MainActivity, false just closes this
     * screen.
     */
    private boolean mSingleTask = false;

    public static void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void openLoginSingleTask(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // With these standard Android flags, an existing instance of this activity in the task is
        // brought forward and the activities above it are cleared, instead of a new one being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(SINGLE_TASK, true);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout rlContainer) {
        Header.Builder builder = new Header.Builder(this, rlContainer);
        builder.setBackIcon(R.drawable.header_back_icon, view -> {
            finish();
        });
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        View contentView = View.inflate(this, R.layout.activity_login, null);
        mTvLoginProtocol = contentView.findViewById(R.id.tv_login_protocol);
        mTvLogin = contentView.findViewById(R.id.tv_login);
        mEtPhone = contentView.findViewById(R.id.et_phone);
        mEtVerify = contentView.findViewById(R.id.et_verify);
        mTvGetVerify = contentView.findViewById(R.id.tv_get_verify);
        mThemeColor = CommonUtil.buildThemeColor();
        // Both buttons start disabled. The text watchers added in setViewListener turn them on
        // once the input qualifies.
        mTvLogin.setEnabled(false);
        setVerifyEnable(false);
        buildProtocol();
        setLoginBg();
        return contentView;
    }

    @Override
    protected void initDataFromFront(Intent intent) {
        super.initDataFromFront(intent);
        // A null intent or a missing extra leaves mSingleTask false, so the plain openLogin path
        // ends with finish().
        if (null != intent) {
            mSingleTask = intent.getBooleanExtra(SINGLE_TASK, false);
        }
    }

    /**
     * The login button's look follows its enabled state: the theme drawable when enabled, a
     * translucent rounded fill when disabled. The fill is chosen by comparing the stored default
     * color string with a fixed value.
     */
    private void setLoginBg() {
        Drawable bg = CommonUtil.buildThemeCommonDrawable();
        String color = SharePreferenceUtils.getInstance().getDefaultColor();
        float radius = ScreenUtils.dp2px(100.0F);
        GradientDrawable gradientDrawd;
        if (!TextUtils.equals(color, "#1D98E3")) {
            gradientDrawd = new GradientDrawable();
            gradientDrawd.setColor(Color.parseColor("#66F53434"));
            gradientDrawd.setCornerRadius(radius);
        } else {
            gradientDrawd = new GradientDrawable();
            gradientDrawd.setColor(Color.parseColor("#662773FF"));
            gradientDrawd.setCornerRadius(radius);
        }
        // The enabled entry and its negated twin between them cover every state without overlap.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_enabled}, bg);
        states.addState(new int[]{-android.R.attr.state_enabled}, gradientDrawd);
        mTvLogin.setBackground(states);
    }

    @Override
    protected void setViewListener() {
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 手机号合法时验证码按钮可用
                if (Pattern.matches("0?(13|14|15|17|18|19)[0-9]{9}", editable)) {
                    setVerifyEnable(true);
                } else {
                    setVerifyEnable(false);
                }

                // Login needs only both fields to be non-empty; the phone pattern above does not
                // gate it.
                if (!TextUtils.isEmpty(editable)
                        && !TextUtils.isEmpty(mEtVerify.getText())){
                    mTvLogin.setEnabled(true);
                } else {
                    mTvLogin.setEnabled(false);
                }
            }
        });

        mEtVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the phone watcher, so the login button updates whichever field changes
                // last.
                if (!TextUtils.isEmpty(editable)
                        && !TextUtils.isEmpty(mEtPhone.getText())){
                    mTvLogin.setEnabled(true);
                } else {
                    mTvLogin.setEnabled(false);
                }
            }
        });

        mTvGetVerify.setOnClickListener(view -> {
            // The countdown starts before the request, so a second tap during the network call is
            // already ignored.
            verifyCountDown();
            String userPhone = mEtPhone.getEditableText().toString().trim();
            UserNetManager.getInstance().sendCode(userPhone, new HttpResponseCallback<String>() {
                @Override
                public void onFailure(int code, String msg, Throwable throwable) {
                    // The flag is cleared first; otherwise the setVerifyEnable(true) on the next
                    // line would return without effect.
                    mIsCountdown = false;
                    setVerifyEnable(true);
                    mTvGetVerify.setText(getString(R.string.login_get_verify));
                    // Stops the running countdown so later ticks do not overwrite the restored
                    // label.
                    timer.cancel();
                    // Only failure code 414 shows the error prompt; other failures just restore
                    // the button without a message.
                    if (code == 414) {
                        ToastUtil.showTextViewPrompt(R.string.login_verify_error);
                    }
                }

                @Override
                public void onResponse(String response) {
                }
            });
        });

        mTvLogin.setOnClickListener(view -> {
            login();
        });
        // setOnClickListener made the code button clickable again; it waits for a valid number.
        setVerifyEnable(false);
    }

    private void login() {
        // The loading dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        showLoadingDialog(true);
        String phone = mEtPhone.getEditableText().toString().trim();
        String verify = mEtVerify.getEditableText().toString().trim();
        UserNetManager.getInstance().userLogin(phone, verify, new HttpResponseCallback<UserInfo>() {
            @Override
            public void onResponse(UserInfo response) {
                dismissLoadingDialog();
                Intent loginIntent = new Intent();
                // MineFragment subscribes to this action and rebinds its user card when it
                // arrives.
                loginIntent.setAction(EditProfileActivity.UPDATE_USER);
                RxBus.getInstance().send(loginIntent);
                if (mSingleTask) {
                    MainActivity.openMain(LoginActivity.this);
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                dismissLoadingDialog();
                ToastUtil.showTextViewPrompt("登录失败");
            }
        });
    }

    /**
     * One timer instance serves every countdown: 60,000 ms in total with a tick every 1,000 ms.
     * start() from verifyCountDown runs it; cancel() from a failed send or from onDestroy stops
     * it.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mIsCountdown = true;
            // Shows whole seconds left, truncated: with 45,300 ms remaining the label shows 45.
            mTvGetVerify.setText(millisUntilFinished / 1000 + "S后重新发送");
        }

        @Override
        public void onFinish() {
            // Cleared before setVerifyEnable(true) so the countdown guard does not swallow that
            // call.
            mIsCountdown = false;
            setVerifyEnable(true);
            mTvGetVerify.setText(getString(R.string.login_get_verify));
        }
    };

    /**
     * A countdown still running when the screen closes stops with it.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void buildProtocol() {
        // LinkMovementMethod routes taps to the ClickableSpan below; without it the protocol text
        // would not respond.
        mTvLoginProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String protocol1 = getResources().getString(R.string.login_protocol1);
        builder.append(protocol1);
        ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                // The theme color is read at draw time, and the underline is dropped so the link
                // shows as colored text only.
                int color = CommonUtil.buildThemeColor();
                textPaint.setColor(color);
                textPaint.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                ProtocolWebActivity.openWeb(LoginActivity.this, "http://static.app.example/pub/privacy.htm",
                        getString(R.string.about_protocol));
            }
        };
        SpannableString protocol2 = new SpannableString("《" + getResources().getString(R.string.login_protocol2) + "》");
        // The span covers the whole bracketed title, brackets included. EXCLUSIVE_EXCLUSIVE keeps
        // it from stretching over text appended later.
        protocol2.setSpan(protocolSpan, 0, protocol2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(protocol2);
        mTvLoginProtocol.setText(builder);
    }

    /**
     * The guard comes first: any call while a countdown runs is dropped, which keeps the phone
     * watcher from re-enabling the button mid-countdown. Otherwise the method sets clickability
     * and switches between the theme color and a fixed gray.
     */
    final void setVerifyEnable(boolean enabled) {
        if (mIsCountdown) return;
        mTvGetVerify.setClickable(enabled);
        if (enabled) {
            mTvGetVerify.setTextColor(mThemeColor);
        } else {
            mTvGetVerify.setTextColor(getResources().getColor(R.color.color_D5D5D5));
        }
    }

    /**
     * 验证码60秒倒计时
     */
    public void verifyCountDown() {
        // The disable runs before the flag is set; in the reverse order the guard would discard it
        // and the button would stay clickable.
        setVerifyEnable(false);
        mIsCountdown = true;
        timer.start();
    }
}
