package com.bradalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the cloud SDK's PreferencesUtils: the app's small settings in one
 * SharedPreferences file.
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return preferences(context).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return preferences(context).edit().putLong(key, value).commit();
    }

    public static void removeKey(Context context, String key) {
        preferences(context).edit().remove(key).commit();
    }
}
