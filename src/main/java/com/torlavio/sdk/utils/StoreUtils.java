/*
 * Typed get and put helpers over one private SharedPreferences file. Every put uses apply, so a
 * later get sees the value at once while the disk write happens in the background.
 */
package com.torlavio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreUtils {
    private static final String SP_NAME = "torlavio_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key gives null here, while getInt and getBoolean return the caller's default;
        // reading a key stored with another type throws ClassCastException.
        return sp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
