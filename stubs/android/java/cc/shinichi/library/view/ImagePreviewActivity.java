// Stand-in for the image preview library's full-screen preview screen: the images ImagePreview was
// given, in a ViewPager opened at its index; a tap closes, the download button saves the current image.
package cc.shinichi.library.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilevio.prilevio.common.net.DefaultOkhttpClient;
import com.prilevio.prilevio.common.utils.TaskDispatcher;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.view.listener.OnOriginProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ImagePreviewActivity extends Activity {

    private static final String TAG = "ImagePreviewActivity";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** Longest side of a shown bitmap. */
    private static final int MAX_SIDE = 2048;

    private interface Progress {
        void update(int percent);
    }

    private final ImagePreview mPreview = ImagePreview.getInstance();
    private List<String> mImages;
    private ViewPager mPager;
    private TextView mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mImages = new ArrayList<>(mPreview.getImageList());
        if (mImages.isEmpty()) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        mPager = new ViewPager(this);
        mPager.setAdapter(new PreviewAdapter());
        root.addView(mPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicator = new TextView(this);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indicatorParams.topMargin = dp(24);
        root.addView(mIndicator, indicatorParams);
        mIndicator.setVisibility(mPreview.isShowIndicator() ? View.VISIBLE : View.GONE);

        if (mPreview.isShowDownButton()) {
            TextView down = button("下载");
            down.setOnClickListener(v -> download(mImages.get(mPager.getCurrentItem())));
            root.addView(down, buttonParams(Gravity.BOTTOM | Gravity.END));
        }

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int index = Math.max(0, Math.min(mPreview.getIndex(), mImages.size() - 1));
        mPager.setCurrentItem(index, false);
        showIndicator(index);
        setContentView(root);
    }

    private void showIndicator(int position) {
        mIndicator.setText((position + 1) + "/" + mImages.size());
    }

    private TextView button(String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setBackgroundColor(0x66000000);
        button.setPadding(dp(14), dp(6), dp(14), dp(6));
        return button;
    }

    private FrameLayout.LayoutParams buttonParams(int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(dp(16), dp(16), dp(16), dp(24));
        return params;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(ImagePreviewActivity.this);
            // A plain ImageView scaled to fit, so pages in this stub can't be pinch-zoomed, unlike
            // the library's preview, whose pages zoom.
            ImageView imageView = new ImageView(ImagePreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            View progressView = null;
            if (mPreview.getProgressLayoutId() == ImagePreview.PROGRESS_THEME_CIRCLE_TEXT) {
                progressView = circleTextProgress();
                page.addView(progressView, new FrameLayout.LayoutParams(dp(56), dp(56), Gravity.CENTER));
            }
            if (mPreview.isEnableClickClose()) {
                page.setOnClickListener(v -> finish());
            }
            container.addView(page);
            show(mImages.get(position), imageView, progressView);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * A spinner with the percentage in its middle. The two views carry the app's ids
     * sh_progress_view and sh_progress_text, which the progress listener looks up.
     */
    private View circleTextProgress() {
        FrameLayout frame = new FrameLayout(this);
        ProgressBar bar = new ProgressBar(this);
        bar.setId(getResources().getIdentifier("sh_progress_view", "id", getPackageName()));
        frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(this);
        text.setId(getResources().getIdentifier("sh_progress_text", "id", getPackageName()));
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        text.setText("0%");
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /** Loads the image in the background, reporting progress, then shows it or the error image. */
    private void show(final String url, final ImageView imageView, final View progressView) {
        final OnOriginProgressListener listener = mPreview.getProgressListener();
        // The listener looks the progress views up by the app's ids; without them it is not called.
        final boolean canReport = listener != null && progressView != null
                && progressView.findViewById(getResources().getIdentifier(
                "sh_progress_view", "id", getPackageName())) instanceof ProgressBar;
        TaskDispatcher.exec(() -> {
            Bitmap bitmap = null;
            try {
                File file = fetch(url, percent -> runOnUiThread(() -> {
                    if (canReport) listener.progress(progressView, percent);
                }));
                bitmap = decode(file);
            } catch (IOException e) {
                Log.w(TAG, "load " + url + ": " + e);
            }
            final Bitmap result = bitmap;
            runOnUiThread(() -> {
                if (result != null) {
                    imageView.setImageBitmap(result);
                } else if (mPreview.getErrorPlaceHolder() != 0) {
                    imageView.setImageResource(mPreview.getErrorPlaceHolder());
                }
                if (progressView != null) {
                    if (canReport) listener.finish(progressView);
                    progressView.setVisibility(View.GONE);
                }
            });
        });
    }

    /** Decodes the file, scaled down so its longest side is at most MAX_SIDE. */
    private static Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * The image's bytes in a cache file, fetched once per URL: http(s) through the app's server
     * setting (DefaultOkhttpClient.resolveUrl), other URIs (file://, content://) through the
     * ContentResolver.
     */
    private File fetch(String url, Progress progress) throws IOException {
        File dir = new File(getCacheDir(), "image_preview");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
        if (file.exists()) {
            if (progress != null) progress.update(100);
            return file;
        }
        File part = new File(dir, file.getName() + ".part");
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Request request = new Request.Builder().url(DefaultOkhttpClient.resolveUrl(url)).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                copy(body.byteStream(), part, body.contentLength(), progress);
            }
        } else {
            InputStream in = getContentResolver().openInputStream(Uri.parse(url));
            if (in == null) {
                throw new IOException("cannot open " + url);
            }
            copy(in, part, -1, progress);
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot rename " + part);
        }
        return file;
    }

    /** Copies in to the file and closes in; reports whole percentages when the length is known. */
    private static void copy(InputStream in, File to, long length, Progress progress) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (progress != null && length > 0) {
                    int percent = (int) (done * 100 / length);
                    if (percent != last) {
                        last = percent;
                        progress.update(percent);
                    }
                }
            }
        }
        if (progress != null) progress.update(100);
    }

    /** Saves the image into the builder's folder and says where, or that it failed. */
    private void download(final String url) {
        final String folder = mPreview.getFolderName();
        TaskDispatcher.exec(() -> {
            File saved = null;
            try {
                File source = fetch(url, null);
                File target = new File(downloadDir(folder), fileName(url));
                copy(new FileInputStream(source), target, -1, null);
                saved = target;
            } catch (IOException e) {
                Log.w(TAG, "download " + url + ": " + e);
            }
            final String message = saved != null ? "图片已保存至 " + saved.getAbsolutePath() : "图片保存失败";
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show());
        });
    }

    /** The folder under external storage, or under the app's own files when that can't be written. */
    private File downloadDir(String folder) throws IOException {
        String name = TextUtils.isEmpty(folder) ? "Download" : folder;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory(), name);
            if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
                return dir;
            }
        }
        File base = getExternalFilesDir(null);
        File dir = new File(base != null ? base : getFilesDir(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    /** The URL's last path segment, made safe as a file name, with .jpg when it has no extension. */
    private static String fileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "image_" + System.currentTimeMillis();
        }
        name = name.replaceAll("[^\\w.\\-]", "_");
        if (!name.contains(".")) {
            name += ".jpg";
        }
        return name;
    }
}
