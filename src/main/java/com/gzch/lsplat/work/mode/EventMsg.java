/*
 * Holds one alarm message read from JSON, with every field stored as text except sortType. Because
 * a day-header row carries only create_time, the other getters of such a row return empty strings,
 * which is optString's default for a missing key.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One alarm message (cmds 4005, 4006).
 * JSON keys: am_id, create_time (seconds, as text), device_id, device_name, pic (image URL),
 * sort_type (int; 976 marks a day-header row, which carries only create_time), type ("1", "2" or
 * "3").
 */
public class EventMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String am_id;
    private String create_time;
    private String device_id;
    private String device_name;
    private String pic;
    /**
     * optInt gives 0 when sort_type is absent, so only the value 976 marks a header row; any other
     * value does not.
     */
    private int sortType;
    private String type;

    public EventMsg(JSONObject json) {
        am_id = json.optString("am_id");
        // Kept as text of seconds; a caller building Java milliseconds must parse it and multiply
        // by 1000, e.g. "60" gives 60000 ms.
        create_time = json.optString("create_time");
        device_id = json.optString("device_id");
        device_name = json.optString("device_name");
        pic = json.optString("pic");
        sortType = json.optInt("sort_type");
        type = json.optString("type");
    }

    public String getAm_id() {
        return am_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getPic() {
        return pic;
    }

    public int getSortType() {
        return sortType;
    }

    public String getType() {
        return type;
    }

    /**
     * Prints every field except none, so a header row shows empty ids and names.
     */
    @Override
    public String toString() {
        return "EventMsg{am_id=" + am_id + ", create_time=" + create_time + ", device_id=" + device_id
                + ", device_name=" + device_name + ", type=" + type + ", sortType=" + sortType + ", pic=" + pic + "}";
    }
}
