/*
 * Eager singleton over one SharedPreferences file opened from the application. Writes use apply,
 * so a read right after a write sees the new value while the disk write finishes in the
 * background.
 */
package com.obrivia.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrivia.mobile.MyApplication;

/**
 * Key-value settings in the app's SharedPreferences; unset keys read "", 0 or false.
 */
public class SpUtil {
    private static final String SP_NAME = "sp_config";
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final SpUtil sInstance = new SpUtil();

    private SpUtil() {
    }

    public static SpUtil getInstance() {
        return sInstance;
    }

    /**
     * The file is looked up on every call. Android caches SharedPreferences by name, so each
     * lookup returns the same object.
     */
    private SharedPreferences getSp() {
        return MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key) {
        String value = getSp().getString(key, "");
        return value != null ? value : "";
    }

    public void setStringValue(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public int getIntValue(String key) {
        return getSp().getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        return getSp().getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }
}
