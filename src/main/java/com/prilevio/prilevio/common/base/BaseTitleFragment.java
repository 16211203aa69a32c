package com.prilevio.prilevio.common.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.LoadingDialog;

/**
 * Fragment twin of BaseTitleActivity: a status-bar spacer and a header above the content.
 * onCreateHeader, onCreateView() and setStatusBar run while the view is created; setViewListener
 * and then initDataForActivity once it exists.
 */
public abstract class BaseTitleFragment extends BaseFragment {
    protected View mStatusBar;
    protected Header mHeader;

    private LinearLayout mTopBar;
    private RelativeLayout mHeaderContainer;
    private LoadingDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        mTopBar = new LinearLayout(activity);
        mTopBar.setOrientation(LinearLayout.VERTICAL);
        mStatusBar = new View(activity);
        mTopBar.addView(mStatusBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContainer = new RelativeLayout(activity);
        mTopBar.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mTopBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHeader = onCreateHeader(mHeaderContainer);
        View content = onCreateView();
        boolean fullScreen = isFullScreen();
        if (content != null) {
            root.addView(content, fullScreen
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        setStatusBar();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewListener();
        initDataForActivity();
    }

    protected abstract Header onCreateHeader(RelativeLayout container);

    protected abstract View onCreateView();

    /**
     * Runs after the views exist and before initDataForActivity.
     */
    protected void setViewListener() {
    }

    /**
     * Last step of the view set-up: loads the page's data.
     */
    protected void initDataForActivity() {
    }

    /**
     * Default: the page draws under the system status bar, and mStatusBar, sized to it and in
     * the theme colour, takes its place (API 23 and above).
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity() == null || mStatusBar == null) {
                return;
            }
            int themeColor = CommonUtil.buildThemeColor();
            mStatusBar.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight()));
            mStatusBar.setBackgroundColor(themeColor);
            mStatusBar.setVisibility(View.VISIBLE);
            Window window = getActivity().getWindow();
            window.setStatusBarColor(themeColor);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * true (default): the page fills its container; false: it wraps its content height.
     */
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * A tab shown again re-applies the status bar, e.g. after a skin change. It may run before
     * the view exists, then nothing is done.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (mStatusBar != null) {
            setStatusBar();
        }
    }

    /**
     * Hides the whole top: the status-bar spacer and the header.
     */
    public void hideHeader() {
        mTopBar.setVisibility(View.GONE);
    }

    /**
     * Hides only the header; the status-bar spacer stays.
     */
    public void hideTitleHeader() {
        mHeaderContainer.setVisibility(View.GONE);
    }

    public void showLoadingDialog(boolean cancelable) {
        if (getActivity() == null) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        } else if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog.setHasProgress(false);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        super.onDestroyView();
    }
}
