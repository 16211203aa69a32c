/*
 * Drives the trends feed screen: it loads feed pages through TrendsModel with a preferences cache
 * as fallback, toggles upvotes, sends reports, and turns a camera, picture or video choice into a
 * PublishActivity launch. New content flows from showOperateDialog through a permission check on
 * the view to the view's camera or picker call with one of the request codes below. It returns
 * through onActivityResult, which builds the media list and opens the publish screen. Permission
 * callbacks resume the camera path after a grant. Posting and upvoting first check the stored
 * login flag and open the login screen when it is false.
 */
package com.prilevio.prilevio.trends.presnter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.GsonParameterizedType;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.utils.ToastUtil;
import com.prilevio.prilevio.common.utils.dialog.CommonDialog;
import com.prilevio.prilevio.common.utils.dialog.DialogUtils;
import com.prilevio.prilevio.mine.view.LoginActivity;
import com.prilevio.prilevio.trends.bean.TrendsBean;
import com.prilevio.prilevio.trends.contract.TrendsContract;
import com.prilevio.prilevio.trends.model.TrendsModel;
import com.prilevio.prilevio.trends.view.PublishActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrendsPresenter implements TrendsContract.Presenter {

    /**
     * Request codes handed to the view's camera and picker calls and matched again in
     * onActivityResult, so they must stay distinct.
     */
    private static final int PIC_REQUEST_CODE = 1000;
    private static final int VIDEO_REQUEST_CODE = 1001;
    private static final int CAMERA_REQUEST_CODE = 1002;
    /**
     * Values of the record_type extra from the camera screen. TYPE_VIDEO marks a recorded video
     * and TYPE_PHOTO a photo.
     */
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_PHOTO = 2;
    private TrendsContract.View mView;
    private TrendsContract.Model mModel;
    private int requestType = -1;

    public TrendsPresenter(TrendsContract.View view) {
        this.mView = view;
        mModel = new TrendsModel();
    }


    @Override
    public void getTrendsList(long page, boolean pullUp) {
        if (mModel == null) {
            return;
        }
        mModel.getTrendsList(page, new HttpResponseCallback<List<TrendsBean>>() {
            @Override
            public void onResponse(List<TrendsBean> response) {
                // Every successful load overwrites the cache, whatever the page or pullUp, so the
                // cache holds the page that arrived last.
                SharePreferenceUtils.getInstance().putTrendsListCache(new Gson().toJson(response));
                if (mView != null) {
                    mView.showTrendsList(response, pullUp);
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                List<TrendsBean> beanList = null;
                if (!pullUp) {
                    //only find data cache if not pull up
                    String trendsBeanList = SharePreferenceUtils.getInstance().getTrendsListCache();
                    if (!TextUtils.isEmpty(trendsBeanList)) {
                        // The cached JSON is parsed back as a list of TrendsBean through
                        // GsonParameterizedType, the same shape that onResponse serialized.
                        beanList = new Gson().fromJson(trendsBeanList, new GsonParameterizedType(TrendsBean.class));
                    }
                }
                if (mView != null) {
                    mView.showTrendsList(beanList, pullUp);
                }
            }
        });
    }

    @Override
    public void showOperateDialog() {

        // A logged-out user is sent to the login screen and no dialog appears.
        if (!checkLogin()) {
            return;
        }

        // The labels double as keys: onConfirmListener compares the chosen text against these same
        // string resources. The list and the comparisons must therefore use identical resources.
        // The cancel entry matches no branch, so choosing it does nothing here.
        List<String> operateList = new ArrayList<>();
        operateList.add(mView.getContext().getString(R.string.take_shoot));
        operateList.add(mView.getContext().getString(R.string.choose_picture));
        operateList.add(mView.getContext().getString(R.string.choose_video));
        operateList.add(mView.getContext().getString(R.string.cancel));

        DialogUtils.getInstance().showOperateBottomDialog((Activity) mView.getContext(), operateList, new CommonDialog.OnDialogOperateListener() {
            @Override
            public void onConfirmListener(String confirm, int position) {
                // onDestroyPresenter clears mView, so a choice made after that is ignored.
                if (mView == null) {
                    return;
                }
                // Shooting needs both camera and microphone access; the audio check runs only when
                // the camera check returns true.
                if (TextUtils.equals(confirm, mView.getContext().getString(R.string.take_shoot))) {
                    //拍摄
                    if (mView.checkPermissions(Manifest.permission.CAMERA)
                            && mView.checkPermissions(Manifest.permission.RECORD_AUDIO)) {
                        mView.takePhoto(CAMERA_REQUEST_CODE);
                    }

                } else if (TextUtils.equals(confirm, mView.getContext().getString(R.string.choose_picture))) {
                    //选择相册
                    if (mView.checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        mView.choosePicture(PIC_REQUEST_CODE);
                    }

                } else if (TextUtils.equals(confirm, mView.getContext().getString(R.string.choose_video))) {
                    //选择视频
                    if (mView.checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        mView.chooseVideo(VIDEO_REQUEST_CODE);
                    }
                }
            }

            @Override
            public void onCancelListener() {

            }
        });
    }

    @Override
    public void focusTrends(TrendsBean trendsBean, int position) {

        if (!checkLogin()) {
            return;
        }

        if (trendsBean == null || trendsBean.getUser() == null) {
            return;
        }
        // focus is 1 when the user has not yet upvoted, which adds an upvote, and 0 when the user
        // has, which withdraws it. The count moves the same way and is clamped at 0. Example:
        // count 5, not yet upvoted, gives focus 1 and count 6; count 0, already upvoted, gives
        // focus 0 and count 0.
        final int focus = !trendsBean.isSelfUpvote() ? 1 : 0;
        int focusCount = (int) trendsBean.getUpvote();
        if (focus != 0) {
            focusCount = focusCount + 1;
        } else {
            focusCount = focusCount - 1;
        }
        final int finalFocusCount = focusCount < 0 ? 0 : focusCount;
        mModel.upVoteTrends(trendsBean.getId(), focus, new HttpResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                // The item changes only after the server accepts the vote, and then the view
                // redraws just that position; on failure the item is left as it was and only a
                // toast appears.
                trendsBean.setSelfUpvote(focus != 0);
                trendsBean.setUpvote(finalFocusCount);
                if (mView != null) {
                    mView.updateTrends(trendsBean, position);
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                ToastUtil.showTextViewPrompt(focus != 0 ? "点赞失败" : "取消点赞失败");
            }
        });
    }

    @Override
    public void onReport(TrendsBean trendsBean, int reasonType, String content) {
        if (trendsBean == null) {
            return;
        }
        // Reports use the item id as target with a fixed target type of 6; both outcomes only show
        // a toast.
        mModel.report(trendsBean.getId(), 6, reasonType, content, new HttpResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                ToastUtil.showTextViewPrompt("举报成功");
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                ToastUtil.showTextViewPrompt("举报失败");
            }
        });
    }

    @Override
    public void onPermissionGranted(List<String> permissionList) {
        // Granted permissions are handled in list order. A granted CAMERA launches the camera only
        // if RECORD_AUDIO is also held, while a granted RECORD_AUDIO launches it directly. Storage
        // grants have no case here, so they launch nothing.
        if (permissionList != null && permissionList.size() > 0) {
            final int count = permissionList.size();
            for (int i = 0; i < count; i++) {
                String permission = permissionList.get(i);
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        if (mView != null && mView.checkPermissions(Manifest.permission.RECORD_AUDIO)) {
                            mView.takePhoto(CAMERA_REQUEST_CODE);
                        }
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        if (mView != null) {
                            mView.takePhoto(CAMERA_REQUEST_CODE);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onPermissionDenied(List<String> permissionList) {
        // One toast is shown per listed permission. Camera and audio share one message, and both
        // storage permissions share another, so a list holding several of them can repeat a
        // message.
        if (permissionList != null && permissionList.size() > 0) {
            final int count = permissionList.size();
            for (int i = 0; i < count; i++) {
                String permission = permissionList.get(i);
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        ToastUtil.showTextViewPrompt(R.string.camera_record_fail_check_permission);
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        ToastUtil.showTextViewPrompt(R.string.phone_storage_permission);
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        ToastUtil.showTextViewPrompt(R.string.camera_record_fail_check_permission);
                        break;
                }
            }
        }
    }

    private boolean checkLogin() {
        // The login flag comes from SharePreferenceUtils; when it is false, the login screen is
        // opened from the view's context before false is returned.
        boolean isLogin = SharePreferenceUtils.getInstance().getLoginStatus();
        if (!isLogin) {
            //未登录
            LoginActivity.openLogin(mView.getContext());
        }
        return isLogin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, a null intent and a destroyed presenter are all ignored.
        if (resultCode == Activity.RESULT_OK && data != null && mView != null) {
            // contentType starts at 1, which is used for picked pictures and camera photos, and
            // becomes 2 for picked videos and recorded videos.
            int contentType = 1;
            // localMedia is filled only on the camera path; the picker paths use the picker's own
            // items.
            LocalMedia localMedia = new LocalMedia();
            switch (requestCode) {
                case PIC_REQUEST_CODE:
                    // The picker's result is copied into an ArrayList, the type
                    // openPublishActivity takes.
                    List<LocalMedia> imageList = PictureSelector.obtainMultipleResult(data);
                    ArrayList<LocalMedia> medias = new ArrayList<>(imageList);
                    PublishActivity.openPublishActivity(mView.getContext(), medias, contentType);
                    break;
                case VIDEO_REQUEST_CODE:
                    List<LocalMedia> videoList = PictureSelector.obtainMultipleResult(data);
                    ArrayList<LocalMedia> mediaList = new ArrayList<>(videoList);
                    contentType = 2;
                    PublishActivity.openPublishActivity(mView.getContext(), mediaList, contentType);
                    break;
                case CAMERA_REQUEST_CODE:
                    //the extras contain the result we need
                    int recordType = data.getIntExtra("record_type", -1);
                    if (recordType == TYPE_VIDEO) {
                        //video
                        String videoPath = data.getStringExtra("video_path");
                        // A video counts as recorded only if the path is non-empty and names an
                        // existing file longer than zero bytes. Otherwise a toast is shown and the
                        // break skips opening the publish screen.
                        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists() || new File(videoPath).length() <= 0) {
                            ToastUtil.showTextViewPrompt("视频录制失败");
                            break;
                        }
                        //duration
                        int duration = data.getIntExtra("duration", 0);
                        int width = data.getIntExtra("width", 0);
                        int height = data.getIntExtra("height", 0);
                        File file = new File(videoPath);
                        //发广播刷新图库
                        mView.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + file)));
                        contentType = 2;
                        localMedia.setRealPath(videoPath);
                        localMedia.setWidth(width);
                        localMedia.setHeight(height);
                        localMedia.setDuration(duration);
                    } else if (recordType == TYPE_PHOTO) {
                        //photo
                        String photoPath = data.getStringExtra("camera_path");
                        // Only an empty path is rejected here; the photo file itself is not
                        // checked.
                        if (TextUtils.isEmpty(photoPath)) {
                            ToastUtil.showTextViewPrompt("照片拍摄失败");
                            break;
                        }
                        //发广播刷新图库
                        File file = new File(photoPath);
                        mView.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + file)));
                        // The returned array is read as width at index 0 and height at index 1.
                        int[] size = CommonUtil.getImageSize(photoPath);
                        localMedia.setRealPath(photoPath);
                        localMedia.setWidth(size[0]);
                        localMedia.setHeight(size[1]);
                    }

                    // The camera yields one item, wrapped in a one-element list for the publish
                    // screen.
                    ArrayList<LocalMedia> photoList = new ArrayList<>();
                    photoList.add(localMedia);
                    PublishActivity.openPublishActivity(mView.getContext(), photoList, contentType);
                    break;
            }


        }
    }

    @Override
    public void onDestroyPresenter() {
        // Clearing both references makes pending callbacks skip the view and makes getTrendsList
        // return early.
        mView = null;
        mModel = null;
    }
}
