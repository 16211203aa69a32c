/*
 * Publishes a user post with either pictures or one video. For pictures, the presenter compresses
 * the files with LuBan, then gets temporary storage credentials through UserNetManager.ossSts,
 * uploads each file through OSSManager and finally submits the text and the uploaded URLs through
 * TrendsModel.addPublish; a video skips compression. mCacheProgress holds one percentage per file:
 * upload callbacks write it, and its average feeds the loading indicator. Each failure in the
 * chain ends in handleFailed and success ends in handleSuccess, and both do nothing once
 * onDestroyPresenter has cleared the view.
 */
package com.prilevio.prilevio.main.presenter;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.prilevio.prilevio.common.bean.OssStsBean;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.net.UploadCallBack;
import com.prilevio.prilevio.common.utils.compress.LuBan;
import com.prilevio.prilevio.manager.net.OSSManager;
import com.prilevio.prilevio.manager.net.UserNetManager;
import com.prilevio.prilevio.trends.contract.PublishContract;
import com.prilevio.prilevio.trends.contract.TrendsContract;
import com.prilevio.prilevio.trends.model.TrendsModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PublishPresenter implements PublishContract.Presenter{
    private PublishContract.View mView;
    private TrendsContract.Model mModel;
    /**
     * Upload progress per file index, which getCurrentProgress treats as a percentage; each
     * publish call builds it anew.
     */
    private SparseIntArray mCacheProgress;

    public PublishPresenter(PublishContract.View view) {
        this.mView = view;
        mModel = new TrendsModel();
    }

    @Override
    public void publish(String content, int type, List<String> photos) {
        // A post needs text or at least one path; with neither, nothing starts and no loading
        // indicator is shown.
        if (TextUtils.isEmpty(content) && (photos == null || photos.isEmpty())) {
            return;
        }
        // A text-only post may come with no list at all.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        // Every index starts at 0, so files that have not reported yet still pull the average
        // down; with 2 files, one at 100 and one silent, the indicator shows 50.
        mCacheProgress = new SparseIntArray(photos.size());
        for (int i = 0; i < photos.size(); i++) {
            mCacheProgress.put(i, 0);
        }
        // Any type other than 2 takes the picture path, which always submits type 1.
        if (type == 2) {//视频
            // Only the first path is uploaded as the video. Any further entries are ignored; with
            // none, the post goes without a video.
            publishVideo(content, photos.isEmpty() ? "" : photos.get(0));
        } else {
            publishPics(content, photos);
        }
    }

    private void publishPics(String content, List<String> photos) {
        if (TextUtils.isEmpty(content) && (photos == null || photos.isEmpty())) {
            return;
        }
        // mView is used directly, so this must run while the view is attached. Loading starts at 0
        // and moves only once uploads report progress.
        mView.showLoading(true, 0);
        // Each stage (compress, get credentials, upload, submit) starts only inside the previous
        // stage's success callback.
        LuBan.getInstance()
                .compressByPath(photos)
                .putGear(LuBan.THIRD_GEAR)
                .asListObservable()
                .subscribeOn(Schedulers.computation())
                .filter(new Func1<List<File>, Boolean>() {
                    @Override
                    public Boolean call(List<File> photoFiles) {
                        // A null compression result is dropped. An empty one goes on: a text-only
                        // post is submitted with no pictures.
                        return photoFiles != null;
                    }
                })
                .map(new Func1<List<File>, List<String>>() {
                    @Override
                    public List<String> call(List<File> files) {
                        List<String> strings = new ArrayList<>();
                        for (File file : files) {
                            strings.add(file.getAbsolutePath());
                        }
                        return strings;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression error reports failure with code -1 and an empty message.
                        handleFailed(-1, "", e);
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        // Credentials are fetched once per publish, after compression succeeds,
                        // and shared by every upload of this post.
                        UserNetManager.getInstance().ossSts(new HttpResponseCallback<OssStsBean>() {
                            @Override
                            public void onResponse(OssStsBean bean) {
                                // uploadPaths emits once, when every picture has a URL, and this
                                // map rewrites the index-keyed SparseArray as a list in order
                                // 0..n-1. The null that an empty path list produces becomes an
                                // empty list, so the post is submitted with no pictures.
                                uploadPaths(bean, strings).map(new Func1<SparseArray<String>, List<String>>() {
                                    @Override
                                    public List<String> call(SparseArray<String> photoUrls) {
                                        List<String> cache = new ArrayList<>();
                                        if (photoUrls != null && photoUrls.size() > 0) {
                                            for (int i = 0; i < photoUrls.size(); i++) {
                                                cache.add(photoUrls.get(i));
                                            }
                                        }
                                        return cache;
                                    }
                                })
                                        .subscribeOn(Schedulers.computation())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<List<String>>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                handleFailed(-1, "", e);
                                            }

                                            @Override
                                            public void onNext(List<String> strings) {
                                                if (null != mModel) {
                                                    // The URLs go in the original photo order. The null
                                                    // check skips submission after onDestroyPresenter.
                                                    mModel.addPublish(content, 1, strings, getCallBack());
                                                }
                                            }
                                        });

                            }

                            @Override
                            public void onFailure(int errorNo, String msg, Throwable t) {
                                handleFailed(-1, "", t);
                            }
                        });
                    }
                });
    }

    private void publishVideo(String content, String videoPath) {
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(videoPath)) {
            return;
        }
        mView.showLoading(true, 0);
        UserNetManager.getInstance().ossSts(new HttpResponseCallback<OssStsBean>() {
            @Override
            public void onResponse(OssStsBean bean) {
                // The video uses upload slot 0, so its progress is written to mCacheProgress index
                // 0.
                uploadObservable(bean, videoPath, 0)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Pair<Integer, String>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                handleFailed(-1, "", e);
                            }

                            @Override
                            public void onNext(Pair<Integer, String> integerStringPair) {
                                // A null pair, which comes from an empty video path, gives an
                                // empty URL list, so the post is submitted as text only with type
                                // 2.
                                String videoUrl = integerStringPair == null ? "" : integerStringPair.second;
                                List<String> cache = new ArrayList<>();
                                if (!TextUtils.isEmpty(videoUrl)) {
                                    cache.add(videoUrl);
                                }
                                if (null != mModel) {
                                    mModel.addPublish(content, 2, cache, getCallBack());
                                }
                            }
                        });
            }

            @Override
            public void onFailure(int errorNo, String msg, Throwable t) {
                handleFailed(-1, "", t);
            }
        });
    }

    /**
     * Builds a fresh callback for each submission and routes the result to the shared handlers; on
     * failure the server's code and message are passed on.
     */
    private HttpResponseCallback<String> getCallBack() {
        return new HttpResponseCallback<String>() {
            @Override
            public void onResponse(String result) {
                handleSuccess();
            }

            @Override
            public void onFailure(int errorNo, String msg, Throwable t) {
                handleFailed(errorNo, msg, t);
            }
        };
    }


    /**
     * Closes the loading indicator, shows a fixed toast, then lets the view react; it is skipped
     * once the view is cleared.
     */
    private void handleSuccess() {
        if (null != mView) {
            mView.dismissLoading();
            mView.showToast("提交成功, 审核后才能显示");
            mView.handlePublishSuccess();
        }
    }

    /**
     * Every failure in the chain ends here, whatever its source, and shows the same fixed toast
     * after closing the indicator.
     */
    private void handleFailed(int errorNo, String msg, Throwable t) {
        if (null != mView) {
            mView.dismissLoading();
            mView.showToast("发布失败, 请稍后再试!");
        }
    }

    /**
     * Wraps one OSSManager upload as an Observable that emits (position, url) on success and an
     * error on failure. position is the file's index in the post and keys both mCacheProgress and
     * the URL array.
     */
    private Observable<Pair<Integer, String>> uploadObservable(final OssStsBean ossStsBean, final String path, final int position) {
        // An empty path emits null, which publishVideo submits as a post without a video.
        if (TextUtils.isEmpty(path)) {
            return Observable.just(null);
        }
        // BUFFER mode keeps emissions from the upload callbacks until downstream asks for them;
        // observeOn then delivers them on the computation scheduler.
        return Observable.create(new Action1<Emitter<Pair<Integer, String>>>() {
            @Override
            public void call(Emitter<Pair<Integer, String>> pairEmitter) {
                OSSManager.getInstance().uploadFile(ossStsBean, path, new UploadCallBack() {
                    @Override
                    public void onFailure(Exception e) {
                        pairEmitter.onError(e);
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Each report overwrites this file's slot and recomputes the average over
                        // all files, so the indicator reflects the whole post and not just this
                        // file.
                        mCacheProgress.put(position, progress);
                        int totalProgress = getCurrentProgress();
                        if (null != mView) {
                            mView.showLoading(true, totalProgress);
                        }
                    }

                    @Override
                    public void onSuccess(String url) {
                        pairEmitter.onNext(new Pair<>(position, url));
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER).observeOn(Schedulers.computation());
    }

    /**
     * Uploads may finish in any order, so results are stored by their position rather than
     * appended.
     */
    private Observable<SparseArray<String>> uploadPaths(final OssStsBean ossStsBean, final List<String> photoPaths) {
        if (photoPaths == null || photoPaths.size() == 0) {
            // An empty list emits null, and the caller turns it into an empty URL list.
            return Observable.just(null);
        }
        final SparseArray<String> cache = new SparseArray<>();
        final SparseArray<String> photoUrlsCache = new SparseArray<>();
        final List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < photoPaths.size(); i++) {
            cache.put(i, photoPaths.get(i));
            positions.add(i);
        }
        // flatMap subscribes to every upload without waiting for the earlier ones and merges their
        // pairs in the order they finish.
        return Observable.from(positions).flatMap(new Func1<Integer, Observable<Pair<Integer, String>>>() {
            @Override
            public Observable<Pair<Integer, String>> call(Integer integer) {
                return uploadObservable(ossStsBean, cache.get(integer), integer);
            }
        }).map(new Func1<Pair<Integer, String>, SparseArray<String>>() {
            @Override
            public SparseArray<String> call(Pair<Integer, String> pair) {
                // photoUrlsCache is shared by all emissions, and each call returns that same
                // instance.
                photoUrlsCache.put(pair.first, pair.second);
                return photoUrlsCache;
            }
        }).filter(new Func1<SparseArray<String>, Boolean>() {
            @Override
            public Boolean call(SparseArray<String> photoUrls) {
                // Lets the array through only once it holds a URL for every path; with 3 pictures,
                // the first two completions are dropped and the third emits the full array.
                return cache.size() == photoUrlsCache.size();
            }
        });
    }

    private int getCurrentProgress() {
        // With no entries there is nothing to average, so 0 is returned instead of dividing by
        // zero.
        if (null == mCacheProgress || mCacheProgress.size() == 0) {
            return 0;
        }
        // Integer average of the per-file percentages: for 100, 50 and 0 it is 150 * 100 / 300 =
        // 50; the division truncates, so 100 and 1 give 50.
        int allSize = mCacheProgress.size() * 100;
        int cacheSize = 0;
        for (int i = 0; i < mCacheProgress.size(); i++) {
            cacheSize += mCacheProgress.valueAt(i);
        }
        return cacheSize * 100 / allSize;
    }

    @Override
    public void onDestroyPresenter() {
        // Clearing both references makes pending callbacks skip the view and skip addPublish.
        mView = null;
        mModel = null;
    }
}
