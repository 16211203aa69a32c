/*
 * Upload listener that reports progress as a whole-number percentage, a string result on success,
 * or an exception on failure.
 */
package com.prilevio.prilevio.common.net;

public interface UploadCallBack {

    void onFailure(Exception e);

    void onSuccess(String result);

    void onProgress(int percentage);
}
