/*
 * Stand-in for the ad SDK's local event cache (com.xyz.newad.hudong.cache.local, not served by
 * the registries): per ad unit the list of recorded events, kept in memory. Nothing records
 * events here, so a unit's list is empty until something stores one.
 */
package com.xyz.newad.hudong.cache.local;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CacheStore {

    private static CacheStore instance;

    private final Map<String, ArrayList> store = new HashMap<>();

    private CacheStore() {
    }

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore();
        }
        return instance;
    }

    /** The events recorded for the ad unit, or null when there are none. */
    public synchronized ArrayList get(String adUnitId) {
        return store.get(adUnitId);
    }
}
