package com.pellarel.lsapc.lsacore.sapi.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellarel.lsapc.lsacore.BitdogInterface;

/**
 * Small persistent key/value store of strings, kept across starts in the SharedPreferences of
 * the core's application context.
 */
public class StringCache {

    private static final String PREFS_NAME = "lsacore_string_cache";
    private static final StringCache INSTANCE = new StringCache();

    private StringCache() {
    }

    public static StringCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BitdogInterface.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value of key, or defaultValue when nothing is stored. */
    public String queryCache(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void addCache(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
