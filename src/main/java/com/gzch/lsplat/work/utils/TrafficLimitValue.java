package com.gzch.lsplat.work.utils;

import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;

/**
 * The mobile-data limit chosen in the settings: a position in the array array_2, kept in
 * StringCache.
 */
public class TrafficLimitValue {

    /** Choices of the limit, shown by the settings spinner. */
    public static final int array_2 = R.array.traffic_limit_array;

    private static final String KEY = "traffic_limit_position";
    private static final TrafficLimitValue INSTANCE = new TrafficLimitValue();

    private TrafficLimitValue() {
    }

    public static TrafficLimitValue getInstance() {
        return INSTANCE;
    }

    /** The chosen position, 0 when none was saved. */
    public int get() {
        try {
            return Integer.parseInt(StringCache.getInstance().queryCache(KEY, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void save(int position) {
        StringCache.getInstance().addCache(KEY, String.valueOf(position));
    }
}
