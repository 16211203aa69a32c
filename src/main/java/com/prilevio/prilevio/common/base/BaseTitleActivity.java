package com.prilevio.prilevio.common.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.utils.permissions.PermissionsMgr;
import com.prilevio.prilevio.common.utils.permissions.PermissionsResultAction;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.LoadingDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Base page: a status-bar spacer and a header above the content. onCreate runs, in order,
 * initDataFromFront, onCreateHeader, onCreateView, setStatusBar, setViewListener and
 * initDataForActivity.
 */
public abstract class BaseTitleActivity extends AppCompatActivity {
    protected View mStatusBar;
    protected Header mHeader;

    /**
     * Holds mStatusBar and the header container.
     */
    private LinearLayout mTopBar;
    private RelativeLayout mHeaderContainer;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataFromFront(getIntent());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTopBar = new LinearLayout(this);
        mTopBar.setOrientation(LinearLayout.VERTICAL);
        mStatusBar = new View(this);
        mTopBar.addView(mStatusBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContainer = new RelativeLayout(this);
        mTopBar.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mTopBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHeader = onCreateHeader(mHeaderContainer);
        View content = onCreateView();
        if (content != null) {
            root.addView(content, isFullScreen()
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);

        setStatusBar();
        setViewListener();
        initDataForActivity();
    }

    /**
     * A screen brought back by a new intent (SINGLE_TOP) reads it as on creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initDataFromFront(intent);
    }

    protected abstract Header onCreateHeader(RelativeLayout headerContainer);

    protected abstract View onCreateView();

    /**
     * Reads what the opener passed; runs first, before any view exists. The intent may be null.
     */
    protected void initDataFromFront(Intent intent) {
    }

    /**
     * Runs after the views exist and before initDataForActivity.
     */
    protected void setViewListener() {
    }

    /**
     * Last step of onCreate: loads the page's data.
     */
    protected void initDataForActivity() {
    }

    /**
     * Default: the page draws under the system status bar, and mStatusBar, sized to it and in
     * the theme colour, takes its place (API 23 and above).
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int themeColor = CommonUtil.buildThemeColor();
            mStatusBar.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight()));
            mStatusBar.setBackgroundColor(themeColor);
            mStatusBar.setVisibility(View.VISIBLE);
            Window window = getWindow();
            window.setStatusBarColor(themeColor);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * true (default): the content fills the height under the header; false: it wraps its own
     * height.
     */
    protected boolean isFullScreen() {
        return true;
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
        // One dialog is reused; a visible one is closed and shown again.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        } else if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog.setHasProgress(false);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
    }

    /**
     * Shows the dialog with a percentage; while it is visible, later calls only update the value.
     */
    public void showLoadingDialog(boolean cancelable, int progress) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setHasProgress(true);
        mLoadingDialog.setProgress(progress);
        mLoadingDialog.setCancelable(cancelable);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public boolean hasPermission(String... permissions) {
        return PermissionsMgr.getInstance().hasAllPermissions(this, permissions);
    }

    /**
     * When all are held already, onPermissionGranted gets the whole list at once; otherwise the
     * user is asked and the answer arrives in onPermissionGranted / onPermissionDenied.
     */
    public void requestPermissions(String... permissions) {
        if (!PermissionsMgr.getInstance().hasAllPermissions(this, permissions)) {
            PermissionsMgr.getInstance().requestPermissionsIfNecessaryForResult(this, permissions,
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted(List<String> grantedPermissions) {
                            onPermissionGranted(grantedPermissions);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            onPermissionDenied(deniedPermissions);
                        }
                    });
        } else {
            onPermissionGranted(Arrays.asList(permissions));
        }
    }

    public void onPermissionGranted(List<String> grantedPermissions) {
    }

    public void onPermissionDenied(List<String> deniedPermissions) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsMgr.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}
