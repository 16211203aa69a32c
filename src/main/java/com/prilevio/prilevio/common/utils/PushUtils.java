/*
 * Counts started activities to tell when the app as a whole moves between the foreground and the
 * background, and logs each change. A lazily created singleton holds the counter.
 * registerActivityListener must be given the Application once, and later calls do nothing.
 * onActivityStarted raises the count and onActivityStopped lowers it, so only the first start and
 * the last stop write a log line.
 */
package com.prilevio.prilevio.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * No push service is bundled. This only follows the activity lifecycle and logs when the app
 * comes to the foreground or goes to the background.
 */
public class PushUtils {

    private static final String TAG = "PushUtils";
    /**
     * volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile PushUtils sInstance;

    /**
     * Set under the method's lock, so a second registration cannot add a second callback that
     * would count every start twice.
     */
    private boolean mRegistered;
    private int mStartedCount;

    public static PushUtils getInstance() {
        if (sInstance == null) {
            synchronized (PushUtils.class) {
                if (sInstance == null) {
                    sInstance = new PushUtils();
                }
            }
        }
        return sInstance;
    }

    public synchronized void registerActivityListener(Application application) {
        if (application == null || mRegistered) {
            return;
        }
        mRegistered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old value, so the message is written only on the
                // step from 0 to 1. For example, A starts (1), then B starts (2).
                if (mStartedCount++ == 0) {
                    Log.d(TAG, "app in foreground");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The check for more than 0 keeps the count from going below zero when a stop
                // arrives for an activity that started before registration. Continuing the
                // example, A stops (1), then B stops (0) and logs the move to the background.
                if (mStartedCount > 0 && --mStartedCount == 0) {
                    Log.d(TAG, "app in background");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
