/*
 * Static readers of device identifiers and descriptors. Three of them fall back instead of
 * throwing: the IMEI becomes null when permission is missing, the MAC address becomes an empty
 * string, and the user agent becomes the JVM's http.agent property.
 */
package com.torlavio.sdk.track;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

public class DeviceInfo {

    /**
     * 无读取权限时为 null
     */
    public static String getImei(Context context) {
        try {
            // Only SecurityException, thrown when the phone-state permission is missing, is
            // caught; other errors propagate.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any failure here gives an empty string, unlike getImei, which gives null.
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
