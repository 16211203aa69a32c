/*
 * onCreate asks for photo or video in a dialog; startCapture makes a timestamped target file and
 * launches the matching camera intent; onActivityResult checks that file and sends its path back.
 * mType and mPath carry the state from launch to result, and onSaveInstanceState keeps them so a
 * recreated activity still knows where the camera wrote. A cancelled dialog, a missing camera, a
 * failed capture or an empty file ends the activity without RESULT_OK.
 */
package com.prilevio.prilevio.trends.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.utils.ToastUtil;

import java.io.File;

/**
 * Shoots a photo or a video with the system camera into the app's external files dir and returns
 * it the way TrendsPresenter reads it: record_type 1 with video_path, duration, width and height,
 * or record_type 2 with camera_path. The user chooses the kind here.
 */
public class CaptureActivity extends Activity {

    /**
     * These values are sent back as record_type; the dialog maps item 0 to TYPE_PHOTO and item 1
     * to TYPE_VIDEO.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTO = 2;

    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_TYPE = "type";
    private static final String STATE_PATH = "path";

    private int mType;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera was open: its result is still on the way.
            mType = savedInstanceState.getInt(STATE_TYPE);
            mPath = savedInstanceState.getString(STATE_PATH);
            // No dialog on recreation: showing it again would start a second capture while the
            // first one's result is still pending.
            return;
        }
        String[] items = {getString(R.string.capture_photo), getString(R.string.capture_video)};
        // Cancelling the dialog finishes the activity with no result set, which the caller sees as
        // cancelled.
        new AlertDialog.Builder(this)
                .setTitle(R.string.take_shoot)
                .setItems(items, (dialog, which) -> startCapture(which == 0 ? TYPE_PHOTO : TYPE_VIDEO))
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void startCapture(int type) {
        mType = type;
        boolean video = type == TYPE_VIDEO;
        // getExternalFilesDir returns null when external storage isn't available; the internal
        // files dir is then used instead.
        File dir = getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // Example: a video started at 1700000000000 ms goes to VID_1700000000000.mp4; the
        // timestamp keeps the names of separate shots apart.
        File file = new File(dir, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        // Stored before launching because the camera's result intent is never read for the path;
        // onActivityResult relies on this field alone.
        mPath = file.getAbsolutePath();
        // The camera app writes through a content URI that this app's FileProvider grants to it.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".capture", file);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no app handles the capture action, the toast is shown and the activity ends with
            // no result set.
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showTextViewPrompt(R.string.capture_no_camera);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TYPE, mType);
        outState.putString(STATE_PATH, mPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        File file = mPath == null ? null : new File(mPath);
        // file.length() is 0 for a file that doesn't exist, so a camera that returns OK without
        // writing anything also counts as a failure.
        if (resultCode != RESULT_OK || file == null || file.length() <= 0) {
            if (file != null) {
                file.delete();
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("record_type", mType);
        if (mType == TYPE_VIDEO) {
            result.putExtra("video_path", mPath);
            putVideoInfo(result);
        } else {
            result.putExtra("camera_path", mPath);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Adds duration (ms), width and height of the recorded video; a value that can't be read is 0.
     */
    private void putVideoInfo(Intent result) {
        // The retriever is released in finally even when reading fails, and an exception thrown by
        // release itself is ignored.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPath);
            result.putExtra("duration", readInt(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION));
            result.putExtra("width", readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            result.putExtra("height", readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // Unreadable file: the presenter then takes 0 for each value.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int readInt(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        try {
            // Example: a duration string of "12345" gives 12345; a null value, or a non-integer
            // such as "12.5", gives 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
