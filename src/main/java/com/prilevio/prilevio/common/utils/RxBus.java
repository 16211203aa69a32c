package com.prilevio.prilevio.common.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * A hot event bus: subscribers get only the events sent after they subscribed, and it never
 * completes.
 */
public class RxBus {

    private static volatile RxBus sInstance;

    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public void send(Object event) {
        if (event != null) {
            mBus.onNext(event);
        }
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return mBus.ofType(type);
    }
}
