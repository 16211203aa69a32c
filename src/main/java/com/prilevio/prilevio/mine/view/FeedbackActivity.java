/*
 * Collects feedback text and sends it through UserNetManager.feedback together with device details
 * from SysUtils and the telephone number stored in SharePreferenceUtils. The submit button checks
 * the trimmed length, shows a loading dialog while the request runs, and on success shows a toast
 * and closes. On failure it shows a toast and keeps the text so the user can try again.
 */
package com.prilevio.prilevio.mine.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.utils.SysUtils;
import com.prilevio.prilevio.common.utils.ToastUtil;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.manager.net.UserNetManager;

public class FeedbackActivity extends BaseTitleActivity {
    private EditText mEtFeedBack;
    private TextView mTvReport;

    /**
     * Starts the screen with no extras.
     */
    public static void openFeedback(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout rootView) {
        Header.Builder builder = new Header.Builder(this, rootView);
        builder.setTitle(R.string.feedback);
        builder.setBackIcon(R.drawable.header_back_icon, view -> finish());
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        View inflate = View.inflate(FeedbackActivity.this, R.layout.activity_feedback, null);
        mTvReport = inflate.findViewById(R.id.tv_report);
        // The submit button gets the theme-coloured background from CommonUtil.
        mTvReport.setBackground(CommonUtil.buildThemeCommonDrawable());
        mEtFeedBack = inflate.findViewById(R.id.et_feedback);
        return inflate;
    }

    @Override
    protected void setViewListener() {
        mTvReport.setOnClickListener(view -> {
            // The text is trimmed before the checks, so surrounding spaces don't count. "  hi  "
            // counts as 2 characters and is rejected.
            String feedbackContent = mEtFeedBack.getEditableText().toString().trim();
            if (TextUtils.isEmpty(feedbackContent)) {
                ToastUtil.showTextViewPrompt("意见反馈内容不能为空");
                return;
            }
            // Accepts 5 through 500 characters inclusive, so 5 passes and 501 is rejected.
            if (feedbackContent.length() < 5 || feedbackContent.length() > 500) {
                ToastUtil.showTextViewPrompt("意见反馈内容为5到500个字");
                return;
            }
            // Both callbacks dismiss the loading dialog.
            showLoadingDialog(true);
            //意见反馈
            UserNetManager.getInstance().feedback(feedbackContent, SysUtils.buildDeviceInfo(),
                    SharePreferenceUtils.getInstance().getTelephone(),
                    "", "", new HttpResponseCallback<String>() {
                        @Override
                        public void onResponse(String response) {
                            dismissLoadingDialog();
                            ToastUtil.showTextViewPrompt("提交成功");
                            finish();
                        }

                        @Override
                        public void onFailure(int errorCode, String message, Throwable e) {
                            // On failure the screen stays open with the text still in the field.
                            dismissLoadingDialog();
                            ToastUtil.showTextViewPrompt("提交失败");
                        }
                    });
        });
    }
}
