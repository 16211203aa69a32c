/*
 * Shows the web page whose URL arrives in the launching intent, and opens a zoomable image gallery
 * when the page reports a tapped image. openWeb puts the URL in the intent and initDataFromFront
 * reads it back. onCreateView inflates the layout and registers a script interface whose two
 * callbacks share mImages: one fills it from the page, the other opens the preview at the tapped
 * index. initDataForActivity sets up the web view and defers bindHtml until the view reports its
 * initial load; bindHtml then loads the URL and runs the image helper calls.
 */
package com.prilevio.prilevio.main.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.view.listener.OnOriginProgressListener;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.utils.FileConfig;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.webview.RichJavascriptInterface;
import com.prilevio.prilevio.common.view.webview.RichWebView;

import java.util.Arrays;
import java.util.List;

public class CommonWeb2Activity extends BaseTitleActivity {

    /**
     * Intent extra key shared by openWeb, which writes the URL, and initDataFromFront, which reads
     * it.
     */
    public static final String WEB_URL = "webUrl";
    private RichWebView mWebView;
    private String mWebUrl;
    /**
     * Filled only by the page's image-list callback and read by showPreviewPhoto; it stays null
     * until that callback fires.
     */
    private List<String> mImages;

    public static void openWeb(Context context, String url) {
        Intent intent = new Intent(context, CommonWeb2Activity.class);
        intent.putExtra(WEB_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout relativeLayout) {
        Header.Builder builder = new Header.Builder(this, relativeLayout);
        builder.setTitle(R.string.news_title);
        builder.setBackIcon(R.drawable.header_back_icon, view -> finish());
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        View inflate = View.inflate(this, R.layout.activity_web2, null);
        mWebView = inflate.findViewById(R.id.webview);
        initWebView();
        return inflate;
    }

    @Override
    protected void initDataFromFront(Intent intent) {
        super.initDataFromFront(intent);
        // With a null intent mWebUrl stays null.
        if (intent != null) {
            mWebUrl = intent.getStringExtra(WEB_URL);
        }
    }

    private void initWebView() {
        RichJavascriptInterface javascriptInterface = new RichJavascriptInterface(this);
        // The callback's first argument is ignored; only the index i chooses which image the
        // gallery opens on.
        javascriptInterface.setClickImageCallBack((s, i) -> showPreviewPhoto(i));
        // Arrays.asList wraps the array in a fixed-size list, replacing any list stored earlier.
        javascriptInterface.setImageListCallBack(images -> mImages = Arrays.asList(images));
        // Page script reaches this object under the name "control"; WebView exposes it only to
        // pages loaded after this call.
        mWebView.addJavascriptInterface(javascriptInterface, "control");
    }

    /**
     * position indexes mImages, so it is only meaningful against the list last reported by the
     * same page.
     */
    private void showPreviewPhoto(int position) {
        ImagePreview.getInstance()
                .setContext(this)
                .setIndex(position)
                .setImageList(mImages)
                .setFolderName(FileConfig.APP_DIR_NAME + "/download")
                .setZoomTransitionDuration(300)
                .setEnableClickClose(true)
                .setEnableDragClose(true)
                .setShowCloseButton(false)
                .setShowDownButton(true)
                .setShowIndicator(true)
                .setErrorPlaceHolder(R.drawable.icon_small_place_holder)
                .setProgressLayoutId(ImagePreview.PROGRESS_THEME_CIRCLE_TEXT,
                        new OnOriginProgressListener() {
                            @Override
                            public void progress(View view, int progress) {
                                ProgressBar progressBar = view.findViewById(R.id.sh_progress_view);
                                TextView textView = view.findViewById(R.id.sh_progress_text);
                                progressBar.setProgress(progress);
                                textView.setText(progress + "%");
                            }

                            @Override
                            public void finish(View view) {
                            }

                        })
                .start();
    }

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        mWebView.initDefalut();
        // isReady is ignored; any initial-load report triggers bindHtml.
        mWebView.setOnInitialLoadListener(isReady -> bindHtml());
    }


    private void bindHtml() {
        // Guards against a callback arriving before onCreateView has set mWebView.
        if (mWebView == null) {
            return;
        }
        // The image helper calls run in this order, directly after loadUrl is issued.
        mWebView.loadUrl(mWebUrl);
        mWebView.setImageStyle();
        mWebView.getImageList();
        mWebView.setImageClickListener();
        mWebView.setLoadImgError();
    }
}
