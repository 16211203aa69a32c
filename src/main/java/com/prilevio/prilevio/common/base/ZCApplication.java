/*
 * Application entry point that sets up shared helpers when the process starts. It stores the app
 * context, runs an empty image-loader hook, registers the PushUtils activity listener, and starts
 * the X5 web environment through QbSdk, logging the view init result.
 */
package com.prilevio.prilevio.common.base;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.tencent.smtt.sdk.QbSdk;
import com.prilevio.prilevio.common.utils.AppContextUtils;
import com.prilevio.prilevio.common.utils.PushUtils;

public class ZCApplication extends MultiDexApplication {

  @Override
  public void onCreate() {
    super.onCreate();
    initUtils();
  }

  private void initUtils() {
    // Runs first, because TabSwitchView reads the context from AppContextUtils.
    AppContextUtils.initApp(this);
    initImageLoader();
    PushUtils.getInstance().registerActivityListener(this);
    QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
      @Override
      public void onCoreInitFinished() {

      }

      @Override
      public void onViewInitFinished(boolean b) {
        Log.d("app", " onViewInitFinished is " + b);
      }

    });
  }

  private void initImageLoader() {
  }
}
