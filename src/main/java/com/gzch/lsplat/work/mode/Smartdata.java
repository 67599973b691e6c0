/*
 * Parses one weekday's smart-alarm windows from JSON into a list of SmartTime, each holding its
 * start and end text. The list is built in the constructor, and each window can be edited in place
 * through its setters.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart-alarm schedule of one weekday.
 * JSON keys: time (array of SmartTime: smartst, smartet, "HH:mm").
 */
public class Smartdata {

    private List<SmartTime> time = new ArrayList<>();

    /**
     * Package-private, so only code in this package builds it. An absent time array leaves the
     * list empty, and non-object entries are skipped, so getTime() never returns null.
     */
    Smartdata(JSONObject json) {
        JSONArray array = json.optJSONArray("time");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    time.add(new SmartTime(item));
                }
            }
        }
    }

    public List<SmartTime> getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Smartdata{time=" + time + "}";
    }

    /**
     * One time window; "24:00" is held as "23:59" as in Motdata.AlarmTime.
     */
    public static class SmartTime {

        private String smartst;
        private String smartet;

        SmartTime(JSONObject json) {
            smartst = json.optString("smartst");
            smartet = json.optString("smartet");
            // Only the exact text "24:00" is changed. Any other end time is kept as given,
            // including the empty string a missing key produces.
            if ("24:00".equals(smartet)) {
                smartet = "23:59";
            }
        }

        public String getSmartst() {
            return smartst;
        }

        public void setSmartst(String smartst) {
            this.smartst = smartst;
        }

        public String getSmartet() {
            return smartet;
        }

        public void setSmartet(String smartet) {
            this.smartet = smartet;
        }

        @Override
        public String toString() {
            return "SmartTime{" + smartst + "~" + smartet + "}";
        }
    }
}
