/*
 * Hosts web pages in the X5 (Tencent TBS) WebView and configures it for in-page navigation,
 * JavaScript, zooming, DOM storage and geolocation. Only the two-argument constructor, the one
 * used when the view is inflated from XML, installs the navigation client and the settings. After
 * openLog() is called, drawChild paints a debug overlay on every child draw pass.
 */
package com.prilevio.prilevio.common.view.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

class BaseX5WebView extends WebView {
    /**
     * Debug overlay flag read by drawChild; it starts false and only openLog() changes it.
     */
    Boolean IS_LOG = false;
    /**
     * Loads each requested URL in this same view and returns true, so links never leave it for
     * another app.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            webView.loadUrl(s);
            return true;
        }
    };


    /**
     * Sets only the background colour; the client and settings below are not applied on this path.
     */
    public BaseX5WebView(Context context) {
        super(context);
        setBackgroundColor(85621);
    }

    /**
     * Client and settings are applied on this path only.
     */
    public BaseX5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setWebViewClient(client);
        initWebViewSettings();
        this.getView().setClickable(true);
    }


    /**
     * Adds nothing to the superclass constructor, so the view keeps the library defaults.
     */
    public BaseX5WebView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }


    /**
     * Settings are read back from getSettings() so each call changes the live configuration of
     * this view.
     */
    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();

        // 支持js
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许访问文件
        webSetting.setAllowFileAccess(true);
        // 缩放操作
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        webSetting.setSupportZoom(true); // 支持缩放
        webSetting.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setUseWideViewPort(true);
        //支持多窗口
        webSetting.setSupportMultipleWindows(true);
        // 设置隐藏缩放控件
        webSetting.setDisplayZoomControls(false);
        // 其他细节操作
        webSetting.setLoadWithOverviewMode(true);
        // 开启DOM storage API 功能
        webSetting.setDomStorageEnabled(true);
        //开启Application Cache功能
        webSetting.setAppCacheEnabled(true);
        //启用地理定位
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE sets no practical upper limit on the application cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置插件
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        //设置缓存模式：不使用缓存
        webSetting.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode is only available from API 21, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    //调试模式下在页面上叠加显示进程与内核信息
    @Override
    protected boolean drawChild(Canvas canvas, View view, long l) {
        // Children are drawn first so the overlay text sits on top of the page.
        boolean ret = super.drawChild(canvas, view, l);
        if (IS_LOG) {

            // save()/restore() keep the overlay drawing from changing the canvas state used by
            // later draws.
            canvas.save();
            Paint paint = new Paint();
            // ARGB value: red at about half alpha, so the page stays visible underneath.
            paint.setColor(0x7FFF0000);
            paint.setTextSize(24);
            paint.setAntiAlias(true);

            // A non-null extension selects the X5 label with the TBS version; otherwise "Sys Core"
            // is shown on the second line.
            if (getX5WebViewExtension() != null) {
                canvas.drawText(getContext().getPackageName() + "-pid:"
                        + android.os.Process.myPid(), 10, 50, paint);
                canvas.drawText(
                        "X5  Core:" + QbSdk.getTbsVersion(getContext()), 10, 100,
                        paint);
            } else {
                canvas.drawText(getContext().getPackageName() + "-pid:"
                        + android.os.Process.myPid(), 10, 50, paint);
                canvas.drawText("Sys Core", 10, 100, paint);
            }
            // Lines are placed 50 pixels apart at x = 10, starting at y = 50.
            canvas.drawText(Build.MANUFACTURER, 10, 150, paint);
            canvas.drawText(Build.MODEL, 10, 200, paint);
            canvas.restore();
        }
        return ret;
    }

    /**
     * Sets no redraw, so the overlay appears on the next draw pass.
     */
    public void openLog() {
        IS_LOG = true;
    }

}
