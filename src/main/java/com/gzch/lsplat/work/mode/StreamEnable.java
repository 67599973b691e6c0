/*
 * Reads a stream's encoding settings from JSON once, in its package-private constructor, and
 * exposes them only through getters.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Encoding settings (H.264+/H.265 switch and the encodings offered).
 * JSON keys: exist_code_type (array of text), now_code_type (int), isopen, issupport (booleans).
 */
public class StreamEnable {

    private List<String> exist_code_type = new ArrayList<>();
    private int now_code_type;
    private boolean isopen;
    private boolean issupport;

    StreamEnable(JSONObject json) {
        // An absent array leaves the list empty. Each entry is kept as text and none is skipped,
        // so a numeric entry 5 becomes "5" and the list has as many items as the array.
        JSONArray array = json.optJSONArray("exist_code_type");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                exist_code_type.add(array.optString(i));
            }
        }
        // Missing keys fall back to 0 for now_code_type and to false for isopen and issupport.
        now_code_type = json.optInt("now_code_type");
        isopen = json.optBoolean("isopen");
        issupport = json.optBoolean("issupport");
    }

    public List<String> getExist_code_type() {
        return exist_code_type;
    }

    public int getNow_code_type() {
        return now_code_type;
    }

    public boolean isIsopen() {
        return isopen;
    }

    public boolean isIssupport() {
        return issupport;
    }

    @Override
    public String toString() {
        return "StreamEnable{exist_code_type=" + exist_code_type + ", now_code_type=" + now_code_type
                + ", isopen=" + isopen + ", issupport=" + issupport + "}";
    }
}
