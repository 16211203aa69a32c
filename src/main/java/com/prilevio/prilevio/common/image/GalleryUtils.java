/*
 * Static helpers that open the PictureSelector gallery picker for images or videos, and its
 * full-screen previewers. Each picker entry point creates a selector from an Activity or Fragment
 * and limits it to one media type. It then passes the selector through buildMatisse for the shared
 * settings and finally calls forResult, so the chosen media reach that host's result handling
 * under the given request code. The preview methods skip the shared settings and take no request
 * code, because they return no selection.
 */
package com.prilevio.prilevio.common.image;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.prilevio.prilevio.R;

import java.util.List;

/**
 * 图库 / 相机处理工具类
 */
public class GalleryUtils {

    /**
     * 获取本地图片
     *
     * @param activity       Activity
     * @param maxSelectCount 最大图片可选数量
     * @param requestCode    结果回调的请求码
     */
    public static void openGalleryPhoto(@NonNull final Activity activity, final int maxSelectCount,
                                        final int requestCode) {
        buildMatisse(PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()),
                maxSelectCount)
                .forResult(requestCode);
    }

    /**
     * 获取本地图片
     *
     * @param fragment       Fragment
     * @param maxSelectCount 最大图片可选数量
     * @param requestCode    结果回调的请求码
     */
    public static void openGalleryPhoto(@NonNull final Fragment fragment,
                                        final int maxSelectCount,
                                        final int requestCode) {
        // The selector is created from the fragment, so the fragment, not its activity, is the
        // host that receives the result for requestCode.
        buildMatisse(PictureSelector.create(fragment).openGallery(PictureMimeType.ofImage()),
                maxSelectCount)
                .forResult(requestCode);
    }


    /**
     * Same flow as the image picker but limited to videos, with maxSelectCount capping how many
     * clips may be chosen.
     */
    public static void openGalleryVideo(@NonNull final Activity activity,
                                        final int maxSelectCount,
                                        final int requestCode) {
        buildMatisse(PictureSelector.create(activity).openGallery(PictureMimeType.ofVideo()),
                maxSelectCount)
                .forResult(requestCode);
    }


    /**
     * Fragment-hosted video picker; the result goes to the fragment under requestCode.
     */
    public static void openGalleryVideo(@NonNull final Fragment fragment,
                                        final int maxSelectCount,
                                        final int requestCode) {
        buildMatisse(PictureSelector.create(fragment).openGallery(PictureMimeType.ofVideo()),
                maxSelectCount)
                .forResult(requestCode);
    }

    /**
     * @param maxSelectNum 可选择的最大数
     */
    private static PictureSelectionModel buildMatisse(@NonNull PictureSelectionModel selector,
                                                      int maxSelectNum) {
        // Applies the settings shared by all four picker methods and returns the same builder, so
        // callers can chain forResult onto it.
        return selector.maxSelectNum(maxSelectNum)
                .theme(R.style.picture_WeChat_style) // 主题样式设置
                .isCamera(false)   // 是否开启相机
                .sizeMultiplier(0.8f) //选择器列表图片的加载质量
                .isGif(false)//是否显示gift图
                .imageEngine(GlideEngine.createGlideEngine()); // 加载引擎
    }

    /**
     * 打开视频预览
     *
     * @param activity Activity
     * @param videoUrl videoUrl 参数传递（本地地址或者视频网址）
     */
    public static void openVideoPreview(@NonNull final Activity activity, String videoUrl) {
        // Plays the given local path or web URL at once; no request code is needed because nothing
        // is selected.
        PictureSelector.create(activity).externalPictureVideo(videoUrl);
    }

    /**
     * 打开图片预览
     * @param activity Activity
     * @param position 初始显示的图片位置
     * @param data     预览的图片列表
     */
    public static void openPicPreview(@NonNull final Activity  activity, int position,
                                      List<LocalMedia> data) {
        // openGallery here only supplies a builder that can carry the Glide image engine, which
        // must be set before openExternalPreview so the items in data can be loaded; position is
        // the index in data shown first.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .openExternalPreview(position,data );

    }
}
