/*
 * Reads and writes flags, strings and ints in one private SharedPreferences file through a single
 * shared instance. Each call fetches the file through MyApplication's instance, so the application
 * object must exist before any read or write.
 */
package com.torneren.www.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torneren.www.MyApplication;

/**
 * 应用的SharedPreferences读写
 */
public class AppPreferencesHelper {

    private static final String PREFS_NAME = "app_preferences";
    private static final AppPreferencesHelper INSTANCE = new AppPreferencesHelper();

    public static AppPreferencesHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPreferences() {
        return MyApplication.getApplicationInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getState(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public void setState(String key, boolean value) {
        // apply() writes to disk in the background, but the new value is visible to getState at
        // once.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * 没有保存过时返回"not found"
     */
    public String getString(String key) {
        return getPreferences().getString(key, "not found");
    }

    public void saveString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // A key that was never saved reads as 0, the same as a stored 0.
        return getPreferences().getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
