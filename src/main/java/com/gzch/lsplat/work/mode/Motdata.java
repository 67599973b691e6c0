package com.gzch.lsplat.work.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Motion-alarm schedule of one weekday.
 * JSON keys: time (array of AlarmTime: motst, motet, "HH:mm").
 */
public class Motdata {

    private List<AlarmTime> time = new ArrayList<>();

    Motdata(JSONObject json) {
        JSONArray array = json.optJSONArray("time");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    time.add(new AlarmTime(item));
                }
            }
        }
    }

    public List<AlarmTime> getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Motdata{time=" + time + "}";
    }

    /**
     * One time window. The device's end of day "24:00" is held as "23:59", the value the screens
     * show and turn back into "24:00" when they send it.
     */
    public static class AlarmTime {

        private String motst;
        private String motet;

        AlarmTime(JSONObject json) {
            motst = json.optString("motst");
            motet = json.optString("motet");
            if ("24:00".equals(motet)) {
                motet = "23:59";
            }
        }

        public String getMotst() {
            return motst;
        }

        public void setMotst(String motst) {
            this.motst = motst;
        }

        public String getMotet() {
            return motet;
        }

        public void setMotet(String motet) {
            this.motet = motet;
        }

        @Override
        public String toString() {
            return "AlarmTime{" + motst + "~" + motet + "}";
        }
    }
}
