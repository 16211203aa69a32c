/*
 * Shows a full-screen comment input dialog that opens the soft keyboard on the text field and
 * enables publishing only while text is present. On publish it hands text of at least five
 * characters to the registered OnCommentListener, then clears the field and closes. Tapping the
 * blank area around the input dismisses it without publishing.
 */
package com.prilevio.prilevio.main.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.ToastUtil;
import com.prilevio.prilevio.common.utils.dialog.BaseDialog;

/**
 * 评论弹窗
 */
public class CommentDialog extends BaseDialog {

    private View mContainer;
    private TextView mTvPublish;
    private EditText mEtComment;
    private OnCommentListener mListener;
    protected InputMethodManager mInputManager;

    @Override
    protected View onCreateDialogView() {
        View view = View.inflate(getActivity(), R.layout.dialog_comment, null);
        mContainer = view.findViewById(R.id.view_comment_blank);
        mEtComment = view.findViewById(R.id.et_comment);
        mTvPublish = view.findViewById(R.id.tv_comment_publish);
        // Focus and the keyboard are requested here and again on every touch of the field, both
        // through requestEditTextFocus.
        requestEditTextFocus();
        setViewListener();
        return view;
    }

    private void setViewListener() {
        mContainer.setOnClickListener(view -> {
            dismiss();
        });
        // Returning false leaves the touch to the EditText's own handling, so cursor placement
        // still works after focus is requested.
        mEtComment.setOnTouchListener((view, event) -> {
            requestEditTextFocus();
            return false;
        });
        mEtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the publish button disabled while the field is empty; the length check
                // still happens on click.
                mTvPublish.setEnabled(!TextUtils.isEmpty(editable));
            }
        });
        mTvPublish.setOnClickListener(view -> {
            String comment = mEtComment.getEditableText().toString();
            // Text that is not empty but has fewer than five characters, such as "good" (4), shows
            // the prompt and keeps the dialog open with its text.
            if (TextUtils.isEmpty(comment) || comment.length() < 5) {
                ToastUtil.showTextViewPrompt("评论不能小于5个字");
                return;
            }
            // With no listener set, publishing still clears the text and dismisses, so the comment
            // is discarded.
            if (null != mListener) {
                mListener.onPublishListener(mEtComment.getEditableText().toString());
            }
            mEtComment.setText("");
            dismiss();
        });
    }

    public void setCommentListener(OnCommentListener listener) {
        mListener = listener;
    }


    private void requestEditTextFocus() {
        // 打开软键盘
        mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mEtComment.setFocusableInTouchMode(true);
        mEtComment.setFocusable(true);
        if (!mEtComment.hasFocus()) {
            mEtComment.requestFocus();// 获取焦点
        }
        mInputManager.showSoftInput(mEtComment, 0);
    }

    @Override
    protected void initWindow(Window window) {
        super.initWindow(window);
        getDialog().setCanceledOnTouchOutside(true);

        if (null != window) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Matching the parent in both directions, with zero decor padding, lets the blank area
            // cover the screen. ADJUST_RESIZE shrinks the window when the keyboard opens, so the
            // input stays above it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public interface OnCommentListener {

        void onPublishListener(String comment);
    }
}
