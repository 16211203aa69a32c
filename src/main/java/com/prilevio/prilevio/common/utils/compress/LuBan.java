/*
 * A compression request holds its input paths and a gear. asObservable and asListObservable wrap
 * the work in fromCallable, so it runs only on subscription, on whatever scheduler the caller
 * picks. compress reads the bounds, chooses a power-of-two sample size, and decodes. It then
 * scales down to the gear's cap, rotates by the angle from BitmapUtils.getImageSpinAngle, and
 * re-encodes as JPEG at falling quality. The result is written to a "luban" folder in the cache
 * directory.
 */
package com.prilevio.prilevio.common.utils.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.prilevio.prilevio.common.utils.AppContextUtils;
import com.prilevio.prilevio.common.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

/**
 * Shrinks pictures before upload. compressByPath returns a new request, so the shared instance
 * keeps no state between callers. Files of 200 KB or less, GIFs and files that do not decode as
 * pictures are returned unchanged; a missing file ends the observable with an error.
 */
public class LuBan {

    public static final int THIRD_GEAR = 3;
    private static final long PASS_SIZE = 200 * 1024;
    private static final int MIN_QUALITY = 40;
    private static final AtomicInteger sCounter = new AtomicInteger();
    /**
     * Holds no paths. It serves as the entry point whose compressByPath calls build the real
     * requests.
     */
    private static final LuBan sInstance = new LuBan(Collections.<String>emptyList());

    private final List<String> mPaths;
    private int mGear = THIRD_GEAR;

    private LuBan(List<String> paths) {
        mPaths = paths;
    }

    public static LuBan getInstance() {
        return sInstance;
    }

    public LuBan compressByPath(String path) {
        return new LuBan(Collections.singletonList(path));
    }

    public LuBan compressByPath(List<String> paths) {
        // Copies the list, so later changes to the caller's list do not affect this request.
        return new LuBan(paths == null ? Collections.<String>emptyList() : new ArrayList<>(paths));
    }

    /**
     * Gear 3 keeps the longer side up to 1280 px; any other gear up to 720 px.
     */
    public LuBan putGear(int gear) {
        mGear = gear;
        return this;
    }

    public Observable<File> asObservable() {
        // Only the first path is used. An empty request completes without emitting anything.
        if (mPaths.isEmpty()) {
            return Observable.empty();
        }
        final String path = mPaths.get(0);
        // The gear is read now, so a putGear call after this does not change this observable.
        final int gear = mGear;
        return Observable.fromCallable(() -> compress(path, gear));
    }

    /**
     * Emits one list with a file for each input path, in input order.
     */
    public Observable<List<File>> asListObservable() {
        final List<String> paths = mPaths;
        final int gear = mGear;
        // Any failing path, such as a missing file, ends the observable with an error, and no
        // partial list is emitted.
        return Observable.fromCallable(() -> {
            List<File> files = new ArrayList<>();
            for (String path : paths) {
                files.add(compress(path, gear));
            }
            return files;
        });
    }

    private static File compress(String path, int gear) throws IOException {
        File src = path == null ? null : new File(path);
        if (src == null || !src.isFile()) {
            throw new FileNotFoundException(String.valueOf(path));
        }
        if (src.length() <= PASS_SIZE) {
            return src;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0 || "image/gif".equals(options.outMimeType)) {
            return src;
        }

        int maxSide = gear == THIRD_GEAR ? 1280 : 720;
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles the sample size while halving once more still leaves at least maxSide. For a
        // 4000 px long side at gear 3: 4000/2=2000≥1280 gives 2, then 4000/4=1000<1280 stops, so
        // the decode is about 2000 px. An image of exactly 1280 px keeps sample size 1.
        while (longSide / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return src;
        }

        Matrix matrix = new Matrix();
        int bitmapLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling only divides by powers of two, so the matrix trims the rest. For the 2000 px
        // example, the scale is 1280/2000=0.64.
        if (bitmapLong > maxSide) {
            float scale = maxSide / (float) bitmapLong;
            matrix.postScale(scale, scale);
        }
        int angle = BitmapUtils.getImageSpinAngle(path);
        if (angle != 0) {
            matrix.postRotate(angle);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // createBitmap may return the same bitmap. Recycling only a different result avoids
            // freeing the bitmap still in use.
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        // Quality steps down from 80 to 70, 60, 50 and 40, so there are at most five encodes. It
        // stops at 40 even when the result is still above 200 KB.
        while (stream.size() > PASS_SIZE && quality > MIN_QUALITY) {
            quality -= 10;
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        bitmap.recycle();
        // A picture already smaller than the result (a well-packed JPEG, say) is kept as it is.
        if (stream.size() == 0 || stream.size() >= src.length()) {
            return src;
        }

        // The timestamp plus the counter keeps names distinct for calls within the same
        // millisecond.
        File out = new File(outputDir(), "IMG_" + System.currentTimeMillis() + "_"
                + sCounter.incrementAndGet() + ".jpg");
        // A write failure throws IOException, which fromCallable delivers as onError. The stream
        // is closed in either case.
        try (FileOutputStream fos = new FileOutputStream(out)) {
            stream.writeTo(fos);
        }
        return out;
    }

    private static File outputDir() {
        Context context = AppContextUtils.getAppContext();
        // Falls back to the JVM temp directory when no app context is set.
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "luban");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
