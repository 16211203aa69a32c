/*
 * Collects identifiers and environment facts about the device and the installed app, and assembles
 * them into a DeviceInfo. getDeviceId probes telephony ids through reflection and public APIs
 * before falling back to the build serial or a random UUID. buildDeviceInfo makes that id, and a
 * random distinct id, stable by storing each through SharePreferenceUtils the first time it is
 * found empty. The version name and code are read from PackageManager once and kept in static
 * fields; the remaining methods return Build or Locale fields directly.
 */
package com.prilevio.prilevio.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.prilevio.prilevio.mine.bean.DeviceInfo;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class SysUtils {

    /**
     * Caches for getVersion and getLVersionCode; an empty name or a zero code means the value has
     * not been loaded yet.
     */
    private static String mVersionName = "";
    private static int mLVersionCode = 0;

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or an empty
     * string when none exists. getNetworkInterfaces returns null when the device has no
     * interfaces; the resulting exception is caught, which also yields the empty string.
     */
    public static String getPhoneIp() {
        try {
            Enumeration<NetworkInterface> enNetI =
                    NetworkInterface.getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI
                        .getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Tries, in order: per-slot "getDeviceIdGemini" for slots 0 and 1, per-slot "getDeviceId", the
     * no-arg getDeviceId, then Build.SERIAL. A random UUID is used only if SERIAL is null or
     * "unknown", and it changes on each call, so callers should persist the result.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = getOperatorBySlot(telephonyManager, "getDeviceIdGemini", 0);
            String deviceIdSlot1 = getOperatorBySlot(telephonyManager, "getDeviceIdGemini", 1);

            // The plain per-slot getDeviceId is tried only when both Gemini lookups come back
            // empty; one non-empty Gemini result is enough to skip it.
            if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(deviceIdSlot1)) {
                deviceId = getOperatorBySlot(telephonyManager, "getDeviceId", 0);
                deviceIdSlot1 = getOperatorBySlot(telephonyManager, "getDeviceId", 1);
            }

            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            if (!TextUtils.isEmpty(deviceIdSlot1)) {
                return deviceIdSlot1;
            }

            // Without READ_PHONE_STATE the public call is skipped and deviceId keeps its empty
            // earlier value, so control falls through to the serial. A SecurityException or any
            // other exception in this block also reaches the serial fallback through the catch.
            if (telephonyManager != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceId = telephonyManager.getDeviceId();
            }
            // A value equal to the all-zero literal is treated like an empty one.
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals(deviceId, "000000000000000")) {
                return deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String serialId;
        if (Build.SERIAL != null && !Build.UNKNOWN.equals(Build.SERIAL)) {
            serialId = Build.SERIAL;
        } else {
            serialId = UUID.randomUUID().toString();
        }
        return serialId;
    }

    /**
     * Looks the method up by name with a single int parameter on the manager's runtime class, so
     * vendor-specific methods can be reached. A missing method or a failing call throws inside the
     * try and ends in a null return, as does a null result; any other result is returned through
     * toString.
     */
    private static String getOperatorBySlot(TelephonyManager telephonyManager, String methodName, int slotId) {
        String deviceId = null;
        if (telephonyManager == null) {
            return deviceId;
        }
        try {
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            if (telephonyClass == null) {
                return deviceId;
            }
            Method getDeviceIdNumber = telephonyClass.getMethod(methodName, int.class);
            if (getDeviceIdNumber == null) {
                return deviceId;
            }
            Object ob_phone_info = getDeviceIdNumber.invoke(telephonyManager, slotId);
            if (ob_phone_info == null) {
                return deviceId;
            }
            return ob_phone_info.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }


    /**
     * The cache is refilled whenever it is empty, so a failed lookup is retried on the next call.
     * If the package reports no version name, null is stored and returned, and the lookup repeats
     * on each call.
     */
    public static String getVersion(Context context) {
        try {
            if (TextUtils.isEmpty(mVersionName)) {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                mVersionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mVersionName;
    }

    /**
     * From Android P on, getLongVersionCode is cast to int, which keeps only the low 32 bits: for
     * example 0x0000000100000005 becomes 5. A real code of 0 is indistinguishable from the
     * not-loaded marker, so it is looked up again on each call.
     */
    public static int getLVersionCode(Context context) {
        if (mLVersionCode == 0) {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mLVersionCode = (int) info.getLongVersionCode();
                } else {
                    mLVersionCode = info.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mLVersionCode;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 系统语言
     */

    public static String getSystemLanguage() {

        // Returns the default locale's lowercase language code, for example "en", with no region
        // part.
        return Locale.getDefault().getLanguage();

    }

    /**
     * 获取当前android版本
     */

    public static String getSystemVersion() {

        return Build.VERSION.RELEASE;

    }

    public static String getDeviceBrand() {

        return Build.BRAND;

    }

    /**
     * Builds a fresh DeviceInfo on every call. The IP is recomputed each time, while the device id
     * and distinct id are generated only when their stored value is empty and are then persisted.
     * Without that step a device that falls back to a random UUID would report a different id on
     * every call.
     */
    public static DeviceInfo buildDeviceInfo() {
        DeviceInfo mDeviceInfo = new DeviceInfo();
        String userId = SharePreferenceUtils.getInstance().getUserId();
        // The user id is set only when one is stored, so a logged-out device leaves it unset.
        if (!TextUtils.isEmpty(userId)) {
            mDeviceInfo.setUserid(userId);
        }
        String deviceId = SharePreferenceUtils.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SysUtils.getDeviceId(AppContextUtils.getAppContext());
            SharePreferenceUtils.getInstance().putDeviceId(deviceId);
        }
        mDeviceInfo.setDeviceId(deviceId);
        String distinctId = SharePreferenceUtils.getInstance().getDistinctId();
        if (TextUtils.isEmpty(distinctId)) {
            distinctId = UUID.randomUUID().toString();
            SharePreferenceUtils.getInstance().putDistinctId(distinctId);
        }
        mDeviceInfo.setDistinctId(distinctId);
        mDeviceInfo.setIp(getPhoneIp());
        mDeviceInfo.setPlatform("1");
        mDeviceInfo.setBrand(SysUtils.getDeviceBrand());
        mDeviceInfo.setPhoneModle(SysUtils.getDeviceName());
        // This sends the numeric SDK level, for example "29", not the release string that
        // getSystemVersion returns.
        mDeviceInfo.setOsVersion(Build.VERSION.SDK_INT + "");

        return mDeviceInfo;
    }

}
