/*
 * Runs app startup. It builds device info and walks the user through storage and location
 * permissions one request at a time. It then reports the device, fetches two feature switches and
 * asks the server for a startup ad. With an ad image it shows the ad with a skip label and a
 * countdown; with no ad or a failed request it opens the main screen and finishes itself.
 * Permission answers come through onPermissionGranted and onPermissionDenied, which either ask for
 * the next permission or continue to initJump. A denied storage permission detours through the
 * app's settings and resumes in onRestart through mInAppSettings.
 */
package com.prilevio.prilevio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.bean.SwitchBean;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.provider.CommonProvider;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.utils.SysUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.ImageRequestConfig;
import com.prilevio.prilevio.common.view.ZCImageLoader;
import com.prilevio.prilevio.main.bean.StartUpBean;
import com.prilevio.prilevio.manager.net.MainNetManager;
import com.prilevio.prilevio.manager.net.UserNetManager;
import com.prilevio.prilevio.mine.bean.DeviceInfo;

import java.util.List;

public class SplashActivity extends BaseTitleActivity {
    private ImageView mIvSplash;
    private RelativeLayout mRlStartUp;
    private ImageView mIvStartup;
    private ImageView mIvStartupBottom;
    private TextView mTvStartup;

    /**
     * Uses the background color as both the placeholder and the error image for the ad picture.
     */
    private ImageRequestConfig mConfig = new ImageRequestConfig.Builder()
            .showImageError(R.color.color_background)
            .showImagePlaceHolder(R.color.color_background)
            .build();

    /**
     * Built once in initDataForActivity; getLocation may add a position to it before initJump
     * sends it with deviceLog.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Set while the app's permission settings, opened for a denied storage permission, are in
     * front.
     */
    private boolean mInAppSettings;

    /**
     * Runs the ad for 4 seconds with one tick per second. Integer division floors the seconds
     * shown, so 2999 ms left reads "2s". When the timer finishes it opens the main screen;
     * onDestroy cancels it.
     */
    private CountDownTimer timer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mTvStartup.setText("跳过广告 " + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            mTvStartup.setText("跳过广告 " + "0s");
            openMain();
        }
    };
    /**
     * Static starter that launches the splash screen with a plain intent.
     */
    public static void openSplsh(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerContainer) {
        return new Header.Builder(this, headerContainer).build();
    }

    @Override
    protected View onCreateView() {
        // The base builds a header through onCreateHeader, and it is hidden here so the splash has
        // none.
        hideHeader();
        View view = View.inflate(this, R.layout.activity_splash, null);
        mIvSplash = view.findViewById(R.id.splash_bg);
        mRlStartUp = view.findViewById(R.id.rl_startUp);
        mIvStartup = view.findViewById(R.id.iv_startUp);
        mIvStartupBottom = view.findViewById(R.id.iv_startUp_bottom);
        mTvStartup = view.findViewById(R.id.tv_startUp);
        // Starts with the plain splash image; the ad layout stays gone until showStartUp receives
        // an ad with an image.
        mIvSplash.setVisibility(View.VISIBLE);
        mRlStartUp.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void setViewListener() {
        super.setViewListener();
        // Skipping cancels the countdown first, so onFinish cannot open the main screen a second
        // time.
        mTvStartup.setOnClickListener((v) -> {
            timer.cancel();
            openMain();
        });
    }

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        // Device info is built before the permission check, so every later path, including the
        // permission callbacks, finds it set.
        mDeviceInfo = SysUtils.buildDeviceInfo();
        // With all four permissions already held, location is read first so deviceLog can include
        // it; otherwise the chain starts with read storage and continues in onPermissionGranted.
        if (checkPermission()) {
            getLocation(mDeviceInfo);
            initJump();
        } else {
            requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        // mStatusBar comes from the base class and is hidden on the splash.
        mStatusBar.setVisibility(View.GONE);
    }

    /**
     * True only when both storage permissions and both location permissions are held.
     */
    private boolean checkPermission() {
        return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Location step of the chain: with both location permissions it goes on to the server calls,
     * otherwise it asks for fine location, whose answer returns to onPermissionGranted or
     * onPermissionDenied.
     */
    private void requestLocation() {
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            getLocation(mDeviceInfo);
            initJump();
        } else {
            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void initJump() {
        // Three requests go out together. Only getStartUp decides the next screen, while deviceLog
        // and the switch requests ignore their failures.
        getSwitch();
        UserNetManager.getInstance().deviceLog(mDeviceInfo, new HttpResponseCallback<String>() {
            @Override
            public void onResponse(String s) {

            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {

            }
        });
        MainNetManager.getInstance().getStartUp(new HttpResponseCallback<StartUpBean>() {
            @Override
            public void onResponse(StartUpBean startUpBean) {
                // showStartUp also handles a null bean or an empty image by opening the main
                // screen.
                showStartUp(startUpBean);
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                // A failed ad request never blocks startup.
                openMain();
            }
        });
    }

    private void getSwitch() {
        // Each switch's dictvalue is stored in shared preferences; a null bean or a failure leaves
        // the stored value unchanged.
        UserNetManager.getInstance().switchComment(new HttpResponseCallback<SwitchBean>() {
            @Override
            public void onResponse(SwitchBean switchBean) {
                if (switchBean != null) {
                    SharePreferenceUtils.getInstance().putIsCommends(switchBean.isDictvalue());
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {

            }
        });

        UserNetManager.getInstance().switchTrends(new HttpResponseCallback<SwitchBean>() {
            @Override
            public void onResponse(SwitchBean switchBean) {
                if (switchBean != null) {
                    SharePreferenceUtils.getInstance().putIsTrends(switchBean.isDictvalue());
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {

            }
        });
    }

    private void showStartUp(StartUpBean startUpBean) {
        if (startUpBean != null
                && (!TextUtils.isEmpty(startUpBean.getImage()))) {
            mIvSplash.setVisibility(View.GONE);
            mRlStartUp.setVisibility(View.VISIBLE);
            // The label is set before the image loads so the countdown text shows from the start;
            // onTick then overwrites it each second.
            mTvStartup.setText("跳过广告 " + "3s");

            // Passes 0 and 480 to buildThumbnail, the same arguments ComposeAdapter uses for news
            // images.
            String img = CommonUtil.buildThumbnail(startUpBean.getImage(), 0, 480);
            ZCImageLoader.getInstance().display(mIvStartup, img,
                    mConfig);
            // Started only when an ad is shown; every other path opens the main screen directly.
            timer.start();
        } else {
            openMain();
        }
    }

    private void openMain() {
        // finish removes the splash, so Back from the main screen does not return to it.
        MainActivity.openMain(this);
        finish();
    }

    /**
     * 获取定位信息
     */
    private void getLocation(DeviceInfo deviceInfo) {
        // Each early return leaves the device info without a location, and the startup flow
        // continues regardless.
        if (deviceInfo == null) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider;
        if (locationManager == null) {
            return;
        }
        // getProviders(true) lists only enabled providers.
        List<String> providers = locationManager.getProviders(true);
        if (providers == null) {
            return;
        }
        // Prefers network, then GPS, then passive; if none is enabled the provider stays empty and
        // no position is read.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
            provider = LocationManager.PASSIVE_PROVIDER;
        } else {
            provider = "";
        }
        if (!TextUtils.isEmpty(provider)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Reads only the cached last fix and makes no new location request, so this can be
            // null, in which case no location is set.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                // Stored as longitude then latitude, so 116.4 and 39.9 give 116.4,39.9.
                deviceInfo.setLocation(longitude + "," + latitude);

            }
        }
    }

    @Override
    public void onPermissionGranted(List<String> permission) {
        super.onPermissionGranted(permission);
        if (permission == null || permission.size() == 0) {
            return;
        }
        // Each granted permission moves the chain on in the order read storage, write storage,
        // fine location, coarse location, skipping a step that is already held; the last step
        // reads the location and calls initJump.
        for (String p : permission) {
            switch (p) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestLocation();
                    } else {
                        requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    requestLocation();
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        getLocation(mDeviceInfo);
                        initJump();
                    } else {
                        requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                    break;
                // Coarse location is requested only from the fine branch above, so this is the end
                // of the chain.
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    getLocation(mDeviceInfo);
                    initJump();
                    break;
            }

        }
    }

    @Override
    public void onPermissionDenied(List<String> permission) {
        super.onPermissionDenied(permission);
        if (permission == null || permission.size() == 0) {
            return;
        }
        // A denied location permission still continues the startup flow, only without a position
        // unless fine location is held. A denied storage permission opens the app's permission
        // settings, and the flow continues in onRestart when the user comes back.
        for (String p : permission) {
            switch (p) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    initJump();
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    // Fine location may still be held, and getLocation accepts either grant.
                    getLocation(mDeviceInfo);
                    initJump();
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    // Marks the detour so onRestart knows to resume the chain at location.
                    mInAppSettings = true;
                    CommonProvider.openAppPermission(this);
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    mInAppSettings = true;
                    CommonProvider.openAppPermission(this);
                    break;
            }
        }
    }

    /**
     * Back from the app's permission settings, the start goes on to location whatever the user
     * chose there; newer platforms deny write storage every time.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag keeps ordinary returns to this screen from restarting the chain.
        if (mInAppSettings) {
            mInAppSettings = false;
            requestLocation();
        }
    }

    /**
     * Leaving during the ad stops its countdown, so it opens no main screen afterwards.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
