/*
 * Runs one share to WeChat (chat or moments) or Weibo, then closes itself. openShare packs
 * channel, title, text and link into the Intent; onCreate reads them back, registers the Weibo and
 * WeChat SDK clients, and chooseChannel checks that the target app is available before sending.
 * Messages are assembled on a computation thread, with thumbnails decoded from a bundled icon.
 * WeChat shares finish right after the send is scheduled, while Weibo shares wait for the
 * WbShareCallback result, and the finish override always dismisses the loading dialog.
 */
package com.prilevio.prilevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.prilevio.prilevio.common.utils.ToastUtil;
import com.prilevio.prilevio.common.view.LoadingDialog;

import java.io.ByteArrayOutputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareActivity extends Activity implements WbShareCallback {
    /**
     * Prefix for the error log lines, taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();
    private String shareChannel;//分享的渠道
    private String shareTitle;//分享的标题
    private String shareText;//分值的正文描述
    private String actionUrl;//分享的url链接
    private WbShareHandler wbShareHandler;//微博的处理类
    private IWXAPI wxApi;//微信的api,公共类
    private LoadingDialog mLoadingDialog;

    /**
     * These extra keys must match initData; the link goes under "shareUrl" even though the
     * parameter is named actionUrl. shareChannel must be one of the three values chooseChannel
     * handles, or the screen closes at once.
     */
    public static void openShare(Context context, String shareChannel, String shareTitle, String shareText, String actionUrl) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("shareChannel", shareChannel);
        intent.putExtra("shareTitle", shareTitle);
        intent.putExtra("shareText", shareText);
        intent.putExtra("shareUrl", actionUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData fills the fields the messages use, and initKeys must create
        // wbShareHandler and wxApi before chooseChannel calls into them.
        initData();
        initKeys();
        chooseChannel();//选择渠道并判断有没有安装相关的app
    }

    /**初始化数据*/
    private void initData() {
        // Any missing extra leaves its field null; chooseChannel handles a null or empty channel
        // by closing.
        Intent intent = getIntent();
        shareChannel = intent.getStringExtra("shareChannel");
        shareTitle = intent.getStringExtra("shareTitle");
        shareText = intent.getStringExtra("shareText");
        actionUrl = intent.getStringExtra("shareUrl");
    }

    /**微博和微信的相关appId*/
    private void initKeys() {
        // The Weibo SDK is installed and the share handler registered only when the app key string
        // is non-empty; otherwise wbShareHandler stays null, and isInstallApp rejects Weibo on the
        // same check before the handler is used.
        if (!TextUtils.isEmpty("YOUR_WEIBO_APP_KEY")) {
            WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                    "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                            + "follow_app_official_microblog,invitation_write"));
            wbShareHandler = new WbShareHandler(this);
            wbShareHandler.registerApp();
        }
        if (!TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
            // The WeChat API object is likewise created only for a non-empty app id, matching the
            // check in isInstallApp.
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }

    }

    /**选择渠道*/
    private void chooseChannel() {
        // A null or empty channel, or a target app that is unavailable, finishes the screen at
        // once. A known channel first shows a cancelable loading dialog. Both WeChat scenes finish
        // right after scheduling the send, while Weibo stays open until its callback fires. An
        // unknown channel is logged and finished, and the finish override dismisses the dialog.
        if (!TextUtils.isEmpty(shareChannel)) {
            if (!isInstallApp(shareChannel)) {
                finish();
                return;
            }
            showLoadingDialog(true);
            switch (shareChannel) {
                case "shareWeChatCircle":
                    shareToWX(SendMessageToWX.Req.WXSceneTimeline);
                    finish();
                    break;
                case "shareWeChat":
                    shareToWX(SendMessageToWX.Req.WXSceneSession);
                    finish();
                    break;
                case "shareWeiBo":
                    shareToSina();
                    break;
                default:
                    Log.e("share-project", TAG + "shareChannel is illegal");
                    finish();
                    break;
            }
        } else {
            Log.e("share-project", TAG + "shareChannel is null");
            finish();
        }
    }

    /**是否安装软件*/
    private boolean isInstallApp(String shareChannel) {
        // Returns false with a toast when the channel's key string is empty or its app is not
        // installed. The key check comes first, so the SDK object, which stays null without a key,
        // is never called. Channels outside these cases return true, which leaves chooseChannel's
        // default branch to reject them.
        switch (shareChannel) {
            case "shareWeiBo":
                if (TextUtils.isEmpty("YOUR_WEIBO_APP_KEY")) {
                    showToast(getString(R.string.share_function_not_complete));
                    return false;
                }
                if (!wbShareHandler.isWbAppInstalled()) {
                    showToast(getString(R.string.contact_not_install_weibo));
                    return false;
                }
                break;
            case "shareWeChatCircle":
            case "shareWeChat":
                if (TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
                    showToast(getString(R.string.share_function_not_complete));
                    return false;
                }
                if (!wxApi.isWXAppInstalled()) {
                    showToast(getString(R.string.contact_not_install_wechat));
                    return false;
                }
                break;
        }
        return true;
    }

    /**声明WeChat类型的消息对象 *
     * @param scene   0微信朋友   1微信朋友圈*/
    private void shareToWX(int scene) {
        //创建webpage类型的消息对象
        final WXWebpageObject webpageObject = new WXWebpageObject();
        //消息对象的链接地址
        webpageObject.webpageUrl = actionUrl;

        // The page object carries actionUrl as its link, while the title and text go on the
        // message. The scene argument picks chat or moments.
        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = shareTitle;
        msg.description = shareText;

        // A one-item Observable moves bitmap work and the send onto a computation thread. The send
        // happens inside map, so the subscriber only receives the null result and ignores it.
        Observable.just("")
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        Bitmap bitmap = dealSNOrWXImage();
                        //必须要设置缩略图
                        if (bitmap != null) {
                            // The decoded icon is scaled to 150 by 150 and the original is
                            // recycled; bmpToByteArray then recycles the scaled copy after
                            // compressing it into thumbData. A null decode skips the thumbnail.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            bitmap.recycle();
                            msg.thumbData = bmpToByteArray(thumbBmp);
                        }
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Each request gets a time-based transaction id from buildTransaction.
                        req.transaction = buildTransaction();
                        req.message = msg;
                        req.scene = scene;
                        wxApi.sendReq(req);
                        return null;
                    }
                }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }

    /**声明新浪微博类型的消息对象*/
    private void shareToSina() {
        // The text part holds title, text and link. The image and webpage parts are added off the
        // main thread below, because each one decodes the icon bitmap.
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObj = new TextObject();
        textObj.title = shareTitle;
        textObj.text = shareText;
        textObj.actionUrl = actionUrl;
        weiboMessage.textObject = textObj;
        // shareMessage is called on the computation thread inside map; the result comes back
        // through the WbShareCallback methods, which close the screen.
        Observable.just("")
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        weiboMessage.imageObject = getImageObj();
                        weiboMessage.mediaObject = getWebpageObj();
                        wbShareHandler.shareMessage(weiboMessage, false);
                        return null;
                    }
                }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }

    /**图片变为byte[]*/
    private byte[] bmpToByteArray(Bitmap bitmap) {
        // Encodes the bitmap as PNG, a lossless format that ignores the quality value of 100, and
        // then recycles it, so callers must not use the bitmap afterward. A failed close is only
        // logged, because the bytes have already been copied out.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        bitmap.recycle();
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction() {
        // Yields "webpage" followed by the current millisecond time, so requests sent in different
        // milliseconds get distinct ids.
        return "webpage" + System.currentTimeMillis();
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // Each call decodes its own bitmap, so the image part and the webpage thumbnail never
        // share one instance.
        Bitmap bitmap = dealSNOrWXImage();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**图片对象创建WebPageObject实例*/
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gets a new GUID from the Weibo Utility; the thumbnail is the bundled icon and
        // the link is actionUrl.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = shareText;
        Bitmap bitmap = dealSNOrWXImage();
        // 设置预览图片
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = actionUrl;
        return mediaObject;
    }

    /**微信微博分享时候的处理图片*/
    private Bitmap dealSNOrWXImage() {
        // Decodes the bundled icon afresh on every call, so each caller owns the bitmap it
        // receives.
        return BitmapFactory.decodeResource(getResources(), R.drawable.icon_blue_app);
    }

    @Override
    public void onWbShareSuccess() {
        // Each Weibo outcome shows its own toast and then closes the screen.
        showToast(getString(R.string.share_success));
        finish();
    }

    @Override
    public void onWbShareCancel() {
        showToast(getString(R.string.share_cancel));
        finish();
    }

    @Override
    public void onWbShareFail() {
        showToast(getString(R.string.share_failed));
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo can deliver its share result as a new intent; doResultIntent routes it to the
        // three callbacks above.
        wbShareHandler.doResultIntent(intent, this);
    }

    @Override
    public void finish() {
        // Overriding finish means every exit path, including the early ones in chooseChannel, also
        // dismisses the loading dialog.
        super.finish();
        dismissLoadingDialog();
    }

    public void showLoadingDialog(boolean isCanCancel) {
        // Reuses one dialog: it is created on first use, or a showing one is dismissed before
        // being reconfigured, and then shown without progress and with the given cancelability.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        } else if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog.setHasProgress(false);
        mLoadingDialog.setCancelable(isCanCancel);
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void showToast(String msg) {
        ToastUtil.showTextViewPrompt(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK references once the screen is destroyed.
        wxApi = null;
        wbShareHandler = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result arriving through onActivityResult is also handed to the Weibo handler, as in
        // onNewIntent.
        wbShareHandler.doResultIntent(data, this);
    }
}
