package com.prilevio.prilevio.common.view.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.google.gson.Gson;
import com.prilevio.prilevio.common.net.DefaultOkhttpClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * WebView for rich text. initDefalut loads an empty page; once it has loaded, the initial load
 * listener fires and setShow may put HTML into its body. The image calls run scripts that talk to
 * the page's "control" bridge (RichJavascriptInterface); they are run again on every page that
 * loads later, so they also act on a page opened with loadUrl.
 */
public class RichWebView extends BaseX5WebView {

    private static final String BLANK_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
            + "<style>body{margin:0;padding:0 12px;word-wrap:break-word;}</style>"
            + "</head><body></body></html>";

    private static final String EACH_IMG = "var imgs=document.getElementsByTagName('img');"
            + "for(var i=0;i<imgs.length;i++){";

    private OnInitialLoadListener mInitialLoadListener;
    private boolean mInitialLoaded;

    /**
     * Image scripts asked for so far, in order.
     */
    private final Set<String> mPageScripts = new LinkedHashSet<>();

    public RichWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this same view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                for (String script : mPageScripts) {
                    runScript(script);
                }
                if (!mInitialLoaded) {
                    mInitialLoaded = true;
                    if (mInitialLoadListener != null) {
                        mInitialLoadListener.onInitialLoad(true);
                    }
                }
            }
        });
    }

    /**
     * Loads the empty page that setShow fills.
     */
    public void initDefalut() {
        loadDataWithBaseURL(null, BLANK_PAGE, "text/html", "utf-8", null);
    }

    /**
     * Called once the empty page has loaded; at once if it already has.
     */
    public void setOnInitialLoadListener(OnInitialLoadListener listener) {
        mInitialLoadListener = listener;
        if (mInitialLoaded && listener != null) {
            listener.onInitialLoad(true);
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(DefaultOkhttpClient.resolveUrl(url));
    }

    /**
     * Puts the HTML into the body of the loaded page.
     */
    public void setShow(String htmlContent) {
        String html = new Gson().toJson(htmlContent == null ? "" : htmlContent);
        runScript("document.body.innerHTML=" + html + ";");
    }

    /**
     * Fits every image to the page width.
     */
    public void setImageStyle() {
        addPageScript(EACH_IMG + "imgs[i].style.maxWidth='100%';imgs[i].style.height='auto';}");
    }

    /**
     * Hands the addresses of all images, in page order, to the bridge's image list callback.
     */
    public void getImageList() {
        addPageScript("var urls=[];" + EACH_IMG + "urls.push(imgs[i].src);}"
                + "window.control.imageList(JSON.stringify(urls));");
    }

    /**
     * A tap on an image hands its address and its index in the image list to the bridge.
     */
    public void setImageClickListener() {
        addPageScript(EACH_IMG + "(function(n){imgs[n].onclick=function(){"
                + "window.control.openImage(this.src,n);};})(i);}");
    }

    /**
     * Hides images that fail to load, now or later.
     */
    public void setLoadImgError() {
        addPageScript(EACH_IMG + "imgs[i].onerror=function(){this.onerror=null;this.style.display='none';};"
                + "if(imgs[i].complete&&imgs[i].naturalWidth===0){imgs[i].style.display='none';}}");
    }

    private void addPageScript(String script) {
        mPageScripts.add(script);
        runScript(script);
    }

    private void runScript(String script) {
        evaluateJavascript("(function(){" + script + "})();", null);
    }

    public interface OnInitialLoadListener {
        void onInitialLoad(boolean isReady);
    }
}
