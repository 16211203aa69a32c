// Stand-in for the Tencent X5 SDK's WebViewClient: same callbacks, with the X5 WebView stand-in as
// first argument. WebView.setWebViewClient routes the system WebView's callbacks here.
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** Returning false lets the web view load the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
