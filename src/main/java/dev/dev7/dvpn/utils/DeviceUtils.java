/*
 * Collects device and app details as string pairs for requests, and turns a boolean into the "1"
 * or "0" that a form expects.
 */
package dev.dev7.dvpn.utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import dev.dev7.dvpn.BuildConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {
    private final Activity activity;

    public DeviceUtils(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("device_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.put("device_model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        // The version code is stored as text because every value in the map is a string.
        info.put("app_version_code", String.valueOf(BuildConfig.VERSION_CODE));
        info.put("package_name", activity.getPackageName());
        info.put("language", Locale.getDefault().getLanguage());
        return info;
    }

    /**
     * For example, true gives "1". The contact test expects a checked box as "1" and an unchecked
     * one as "0".
     */
    public static String getValueOfBoolean(boolean value) {
        return value ? "1" : "0";
    }
}
