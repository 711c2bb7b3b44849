// Stand-in for Tumblr's Remember: static typed preferences kept in the app's SharedPreferences.
package com.tumblr.remember;

import android.content.Context;
import android.content.SharedPreferences;

public class Remember {
    private static SharedPreferences prefs;

    public static void init(Context context, String sharedPrefsName) {
        prefs = context.getApplicationContext().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
    public static void putInt(String key, int value) { prefs.edit().putInt(key, value).apply(); }
    public static void putLong(String key, long value) { prefs.edit().putLong(key, value).apply(); }
    public static void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }

    public static boolean getBoolean(String key, boolean fallback) { return prefs.getBoolean(key, fallback); }
    public static int getInt(String key, int fallback) { return prefs.getInt(key, fallback); }
    public static long getLong(String key, long fallback) { return prefs.getLong(key, fallback); }
    public static String getString(String key, String fallback) { return prefs.getString(key, fallback); }
}
