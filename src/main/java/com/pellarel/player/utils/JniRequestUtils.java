package com.pellarel.player.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the parameter objects that go into the JSON requests handed to the native player.
 */
public class JniRequestUtils {

    private JniRequestUtils() {
    }

    /**
     * Turns name/value pairs into one JSON object, e.g. {ssid, password, encodeType} into the
     * "staWifiInfo" value of a cmd_set_param request. Null values are left out.
     */
    public static JSONObject getPostNameParma(Map<String, Object> params) {
        JSONObject json = new JSONObject();
        if (params == null) {
            return json;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
