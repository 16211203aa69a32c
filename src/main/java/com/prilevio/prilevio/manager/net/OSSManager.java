/*
 * Uploads a local file to Aliyun OSS object storage using temporary STS credentials and reports
 * the result to an UploadCallBack. The one-argument-style uploadFile first fetches credentials
 * through UserNetManager.ossSts and then runs the bean-taking overload as a TaskDispatcher.exec
 * task. That overload builds the object key and public URL, creates a fresh OSSClient from the
 * bean's credentials, and starts an asynchronous put. Progress, success and failure each reach the
 * caller through TaskDispatcher.postMain, and each is skipped when the callback is null; success
 * delivers the URL built by buildUploadUrl.
 */
package com.prilevio.prilevio.manager.net;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.prilevio.prilevio.common.bean.OssStsBean;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.net.UploadCallBack;
import com.prilevio.prilevio.common.utils.AppContextUtils;
import com.prilevio.prilevio.common.utils.TaskDispatcher;

import java.io.File;

public class OSSManager {

    /**
     * Lazily created single instance; volatile makes the double-checked locking in getInstance
     * hand out a fully constructed object.
     */
    private static volatile OSSManager sInstance;

    public static OSSManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (OSSManager.class) {
                if (sInstance == null) {
                    sInstance = new OSSManager();
                }
            }
        }
        return sInstance;
    }

    private OSSManager() {

    }

    /**
     * Builds a new client for one upload from the STS key id, secret and token, with 15000 ms
     * connect and socket timeouts, at most 5 concurrent requests and 2 retries. It also turns on
     * SDK logging every time it runs.
     */
    private OSSClient initOSS(String endpoint, String accessKeyId, String accessKeySecret, String token) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, token);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5);// 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSClient oss = new OSSClient(AppContextUtils.getApplication(), endpoint, credentialProvider, conf);
        OSSLog.enableLog();
        return oss;
    }

    public void uploadFile(final String localFile, final UploadCallBack callBack) {
        File file = new File(localFile);
        // A missing file fails at once, before any credential request goes over the network.
        if (!file.exists()) {
            callFail(callBack, new Exception("file is not exit"));
            return;
        }
        UserNetManager.getInstance().ossSts(new HttpResponseCallback<OssStsBean>() {
            @Override
            public void onResponse(OssStsBean result) {
                // The upload setup runs as a separate TaskDispatcher task rather than inside the
                // credential response callback.
                TaskDispatcher.exec(() -> {
                    uploadFile(result, localFile, callBack);
                });
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {
                // Only the error message survives; errCode and throwable are not passed to the
                // upload callback.
                callFail(callBack, new Exception(errMsg));
            }
        });
    }

    public void uploadFile(OssStsBean bean, String localFile, final UploadCallBack callBack) {
        File file = new File(localFile);
        // Checked again because callers can pass their own bean and skip the credential fetch.
        if (!file.exists()) {
            callFail(callBack, new Exception("file is not exit"));
            return;
        }
        if (bean == null) {
            // A null bean fails with an IllegalArgumentException that has no message.
            callFail(callBack, new IllegalArgumentException());
            return;
        }
        String fileName = "";
        // After the +1 the index is at least 0, and a path with no slash yields 0 and keeps the
        // whole string. For example, "/sdcard/a/img.jpg" gives index 10 and "img.jpg", while
        // "/sdcard/a/" gives index 10, equal to the length, so fileName stays empty.
        int index = localFile.lastIndexOf("/") + 1;
        if (index != -1 && index < localFile.length()) {
            fileName = localFile.substring(index, localFile.length());
        }

        String bucketName = bean.getBucketname();
        String endpoint = bean.getEndpoint();
        String accessKeyId = bean.getAccessKeyId();
        String accessKeySecret = bean.getAccessKeySecret();
        String token = bean.getSecurityToken();
        // The object key is the path prefix, a slash and the bare file name, so two files with the
        // same name under one prefix get the same key.
        String recourceUrl = bean.getPathPrefix() + "/" + fileName;
        // The public URL is worked out before the upload so the success callback can hand it back
        // unchanged.
        String resultUrl = buildUploadUrl(bucketName, endpoint, recourceUrl);

        PutObjectRequest put = new PutObjectRequest(bucketName, recourceUrl, localFile);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // The SDK reports raw byte counts; callProgress turns them into a percentage.
                callProgress(callBack, currentSize, totalSize);
            }
        });

        OSSClient oss = initOSS(endpoint, accessKeyId, accessKeySecret, token);

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                callSuccess(callBack, resultUrl);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // When both exceptions are present, the service exception is the one reported and
                // the client exception is only printed. When both are null, callFail passes null
                // on.
                Exception e = clientExcepion;
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    e = serviceException;
                }
                callFail(callBack, e);
            }
        });
    }

    private void callSuccess(UploadCallBack callBack, String recourceUrl) {
        TaskDispatcher.postMain(() -> {
            if (callBack != null) {
                callBack.onSuccess(recourceUrl);
            }
        });

    }

    /**
     * Reports the percentage done as whole numbers.
     */
    private void callProgress(UploadCallBack callBack, long currentSize, long totalSize) {
        TaskDispatcher.postMain(() -> {
            if (callBack != null) {
                // The product is computed in long before the int cast, so 512 of 2048 bytes gives
                // 25. A totalSize of 0 makes the division throw ArithmeticException inside the
                // posted task.
                callBack.onProgress((int) (currentSize * 100 / totalSize));
            }
        });
    }

    private void callFail(UploadCallBack callBack, Exception exception) {
        TaskDispatcher.postMain(() -> {
            if (callBack != null) {
                callBack.onFailure(exception);
            }
        });
    }

    private String buildUploadUrl(String bucketName, String endpoint
            , String recourceUrl) {
        return "http://" + bucketName + "." + endpoint + "/" + recourceUrl;
    }
}
