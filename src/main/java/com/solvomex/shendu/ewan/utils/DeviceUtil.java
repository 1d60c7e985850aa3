/*
 * Static helpers that read device facts from the Android framework: network type, model,
 * ANDROID_ID, OS release, screen size and language. None of them caches a result, so each call
 * reads the current value again.
 */
package com.solvomex.shendu.ewan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceUtil {
    // 当前网络类型，无网络时为 null
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Covers three cases: no ConnectivityManager, no active network, or a network that exists
        // but is not connected.
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Wi-Fi gives exactly "WIFI"; other types give the framework's type name, such as
        // "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * A value held in Settings.Secure under ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the current display metrics, so the order follows orientation, e.g. "1080x1920" in
        // portrait and "1920x1080" in landscape.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getSystemLanguage() {
        // The locale's language code only, e.g. "zh" or "en", without country.
        return Locale.getDefault().getLanguage();
    }
}
