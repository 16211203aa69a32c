/*
 * Static helpers for theme colors and drawables, media URLs, image dimensions, comma-joined lists,
 * picture compression and avatar display. The three theme builders each read the stored color
 * string from SharePreferenceUtils and parse it with Color.parseColor, so a stored value that
 * doesn't parse makes them throw IllegalArgumentException. getImageSize reads only an image's
 * bounds and swaps them for rotated files, while buildViewSize derives target dimensions from a
 * view and bitmap size. The helpers keep no state, and the private constructor prevents instances.
 */
package com.prilevio.prilevio.common.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.prilevio.prilevio.common.utils.compress.LuBan;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ShapeImageView;
import com.prilevio.prilevio.common.view.ZCImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class CommonUtil {

    private CommonUtil() {
        /* cannot be instantiated */
    }

    /**
     * 主题颜色
     */
    public static int buildThemeColor() {
        String color = SharePreferenceUtils.getInstance().getDefaultColor();
        return Color.parseColor(color);
    }

    /**
     * 主题颜色渐变色
     */
    public static Drawable buildThemeGradientDrawable() {
        String color1 = SharePreferenceUtils.getInstance().getDefaultColor();
        String color2 = "#FFFFFF";
        int c1 = Color.parseColor(color1);
        int c2 = Color.parseColor(color2);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Stops run from the theme color to white, along GradientDrawable's default top-to-bottom
        // orientation.
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        int[] c = {c1, c2};
        gradientDrawable.setColors(c);
        return gradientDrawable;
    }

    public static Drawable buildThemeCommonDrawable() {
        GradientDrawable shape = new GradientDrawable();
        int color = Color.parseColor(
                SharePreferenceUtils.getInstance().getDefaultColor());
        shape.setColor(color);
        // A radius larger than half the view's height rounds the short ends fully, so views under
        // 200dp tall get a pill shape.
        shape.setCornerRadius(ScreenUtils.dp2px(100.0F));
        return shape;
    }

    /**
     * Spaces are stripped, then the body is split on the marker followed by preFix, trying the
     * quoted form first. The value is the first piece after a match, from its first quote onward,
     * with the quote included. For body `a%@="x1" b` and preFix "x", the pieces are "a" and `1"b`,
     * so `"b` is returned. An empty argument returns attributeBody unchanged. No match, or no
     * quote after it, returns null.
     */
    public static String getElementAttributeValueWithElement(String attributeBody, String preFix) {
        if (!TextUtils.isEmpty(attributeBody) && !TextUtils.isEmpty(preFix)) {
            String result = attributeBody.replace(" ", "");
            String[] arrays = null;
            if (result.contains("%@=\"" + preFix)) {
                arrays = result.split("%@=\"" + preFix);
            } else if (result.contains("%@=" + preFix)) {
                arrays = result.split("%@=" + preFix);
            }
            if (arrays != null && arrays.length >= 2) {
                String value = null;
                String origValue = arrays[1];
                int index = origValue.indexOf("\"");
                if (index > -1) {
                    value = origValue.substring(index);
                }

                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } else {
            return attributeBody;
        }

        return null;
    }

    /**
     * 构建缩略图
     */
    public static String buildThumbnail(String url, int w, int h) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A width or height of zero or less falls back to 600; the empty-URL case above returns
        // null first.
        if (w <= 0) {
            w = 600;
        }
        if (h <= 0) {
            h = 600;
        }

        StringBuilder sb = new StringBuilder(url);
        // The query is appended after a '?', so url must not already carry a query string. For
        // "a.jpg" with w 0 and h 300 the result is
        // "a.jpg?x-oss-process=image/resize,m_mfit,h_300,w_600".
        sb.append("?x-oss-process=image/resize,m_mfit,");
        sb.append("h_").append(h).append(",w_").append(w);
        return sb.toString();
    }

    /**
     * w and h are not used; every non-empty URL gets the same fixed snapshot query.
     */
    public static String buildVideoThumbnail(String url, int w, int h) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        StringBuilder sb = new StringBuilder(url);
        sb.append("?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto");
        return sb.toString();
    }

    /**
     * 根据id构建分享到社交平台的地址
     */
    public static String buildShareUrl(String id) {
        // id is appended without URL encoding, and an empty id leaves the URL ending in '?'.
        StringBuilder sb = new StringBuilder("http://www.share-site.example/#/Press/Detail?");
        if (!TextUtils.isEmpty(id)) {
            sb.append("id=").append(id);
        }

        return sb.toString();
    }

    /**
     * Returns {width, height}, or {0, 0} for an empty path.
     */
    public static int[] getImageSize(String imagePath) {
        int[] params = new int[2];
        if (TextUtils.isEmpty(imagePath)) {
            return params;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; if decoding fails,
        // BitmapFactory leaves outWidth and outHeight at -1.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(imagePath, options);

        int spinAngle = BitmapUtils.getImageSpinAngle(imagePath);
        // For 90 or 270 degrees the stored width and height are swapped so the result matches the
        // upright image.
        if (spinAngle == 90 || spinAngle == 270) {
            params[0] = options.outHeight;
            params[1] = options.outWidth;
        } else {
            params[0] = options.outWidth;
            params[1] = options.outHeight;
        }

        return params;
    }

    public static int[] buildViewSize(int viewW, int viewH, double bitmapW, double bitmapH) {
        int[] params = new int[2];
        // Without a usable view size the result is a square of bitmapW.
        if (viewW <= 0 || viewH <= 0) {
            params[0] = (int) bitmapW;
            params[1] = params[0];
            return params;
        }

        double originRatio = (1.0 * bitmapW) / (1.0 * bitmapH);
        if (viewW > viewH) {
            double ratio = (viewW * 1.0) / (viewH * 1.0);
            // Landscape case: for a 200x100 view (ratio 2) and a 400x100 bitmap (ratio 4), the
            // height becomes 400 / 2 = 200, giving {400, 200}. A bitmap no wider than the view's
            // ratio keeps its own size.
            if (ratio < originRatio) {
                params[0] = (int) bitmapW;
                params[1] = (int) (bitmapW / ratio);
            } else {
                params[0] = (int) bitmapW;
                params[1] = (int) bitmapH;
            }
        } else if (viewW == viewH) {
            params[0] = (int) bitmapW;
            params[1] = params[0];
        } else {
            // Portrait case: for a 100x200 view (ratio 2) and a 400x100 bitmap, the result is
            // {200, 400}. Otherwise the bitmap's width and height are returned swapped.
            double ratio = (viewH * 1.0) / (viewW * 1.0);
            if (ratio < originRatio) {
                params[0] = (int) (bitmapW / ratio);
                params[1] = (int) bitmapW;
            } else {
                params[0] = (int) bitmapH;
                params[1] = (int) bitmapW;
            }
        }

        return params;
    }

    /**
     * Joins the non-empty items with commas; null, empty strings and an empty or null list are
     * skipped, so ["a", "", null, "b"] gives "a,b".
     */
    public static String convertList2String(List<String> list) {
        String result = "";
        if (list != null && list.size() > 0) {
            for (String item : list) {
                if (!TextUtils.isEmpty(item)) {
                    result += item + ",";
                }
            }

            if (result.length() > 0) {
                // Removes the trailing comma left by the loop.
                result = result.substring(0, result.length() - 1);
            }
        }

        return result;
    }

    /**
     * Empty input returns null, not an empty list. split keeps inner empty pieces but drops
     * trailing ones, so "a,,b," gives ["a", "", "b"].
     */
    public static List<String> convertString2List(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }

        List<String> result = new ArrayList<>();
        String[] array = raw.split(",");
        if (array.length > 0) {
            for (String item : array) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * An empty path yields an Observable that completes without emitting.
     */
    public static Observable<File> compressPic(String path) {
        if (TextUtils.isEmpty(path)) {
            return Observable.empty();
        }

        File srcFile = new File(path);
        // Existing files of 200 KB (204800 bytes) or less are emitted unchanged; larger or missing
        // files go to LuBan.
        if (srcFile.exists() && srcFile.length() <= 200 * 1024) {
            return Observable.just(srcFile);
        } else {
            LuBan luBan = LuBan.getInstance().compressByPath(path)
                    .putGear(LuBan.THIRD_GEAR);
            return luBan != null ? luBan.asObservable() : Observable.<File>empty();
        }
    }

    public static void showAvatar(String avatar, ShapeImageView imageView, ImageRequestConfig config) {
        if (imageView == null) {
            return;
        }

        // An empty avatar falls back to a bundled drawable name.
        String path = !TextUtils.isEmpty(avatar)
                ? avatar : "header_icon_001";
        // Any path starting with "http", including "https", loads remotely. Other paths are looked
        // up as drawable names, and getIdentifier returns 0 when no such drawable exists.
        if (path.startsWith("http")) {
            ZCImageLoader.getInstance().display(imageView,
                    path, config);

        } else {
            Context context = imageView.getContext();
            int resId = context.getResources().getIdentifier(path, "drawable",
                    AppContextUtils.getPackageName(context));
            ZCImageLoader.getInstance().display(imageView,
                    resId, config);
        }
    }

}
