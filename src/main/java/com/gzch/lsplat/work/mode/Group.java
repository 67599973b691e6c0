package com.gzch.lsplat.work.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A device group of the device list. Ids "0", "1", "-1" (favourites, hidden in playback) and "-2"
 * (hidden in VR) are special to the screens; a Group with isLine() is a separator row.
 * JSON keys: group_id, group_name, group_position (text, an int), devices (array read with
 * EqupInfo.parse).
 */
public class Group {

    private String groupId;
    private String groupName;
    private String groupPosition;
    private List<EqupInfo> devices = new ArrayList<>();
    private boolean line;

    public Group() {
    }

    public Group(String groupId, String groupName, String groupPosition, List<EqupInfo> devices) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupPosition = groupPosition;
        if (devices != null) {
            this.devices = devices;
        }
    }

    public Group(JSONObject json) {
        groupId = json.optString("group_id");
        groupName = json.optString("group_name");
        groupPosition = json.optString("group_position", null);
        JSONArray array = json.optJSONArray("devices");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                EqupInfo info = EqupInfo.parse(array.optJSONObject(i));
                if (info != null) {
                    devices.add(info);
                }
            }
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPosition() {
        return groupPosition;
    }

    public List<EqupInfo> getDevices() {
        return devices;
    }

    public boolean isLine() {
        return line;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    @Override
    public String toString() {
        return "Group{groupId=" + groupId + ", groupName=" + groupName + ", groupPosition=" + groupPosition
                + ", line=" + line + ", devices=" + devices + "}";
    }
}
