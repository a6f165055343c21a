/*
 * Wraps one private preferences file, looked up again on each call from the Context passed in.
 * Getters return the default when the key is absent, and setters write through apply.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Plain values in the app's own preferences file. */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "DBTSharedPreferences";
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        // Reading a key that was stored under another type throws ClassCastException from
        // SharedPreferences.
        return sp(context).getBoolean(key, def);
    }

    public void setBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value, but a process kill before the write can lose it.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
