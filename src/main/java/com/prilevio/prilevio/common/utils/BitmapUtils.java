/*
 * Reads a picture file's EXIF orientation tag and turns it into degrees of rotation.
 */
package com.prilevio.prilevio.common.utils;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * @return the clockwise rotation the picture's EXIF data asks for: 0, 90, 180 or 270; 0 when
     * the file cannot be read
     */
    public static int getImageSpinAngle(String imagePath) {
        // A null or empty path returns 0 without opening any file.
        if (TextUtils.isEmpty(imagePath)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // A missing tag counts as normal and yields 0. Mirrored and transposed orientations
            // also fall to 0 in the default branch.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
