package com.gzch.lsplat.work.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's profile. Also the EventBus answer to cmd 2005, carrying the command, its
 * result code (0 = success) and, on failure, an object for the error message.
 * parse(String) reads these keys: user_id, email, real_name, nick_name (returned by getSubName()),
 * user_icon_path (avatar URL).
 */
public class UserInfo {

    private String userId;
    private String email;
    private String realName;
    private String subName;
    private String userIconPath;
    private int cmd;
    private int execResultCode;
    private Object obj;

    /**
     * A failed answer to {@code cmd}.
     */
    public UserInfo(int cmd, int execResultCode, Object obj) {
        this.cmd = cmd;
        this.execResultCode = execResultCode;
        this.obj = obj;
    }

    private UserInfo() {
    }

    /**
     * Returns null for empty text, text that is not a JSON object, or one without a user_id.
     */
    public static UserInfo parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        JSONObject js;
        try {
            js = new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
        if (js.optString("user_id").isEmpty()) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userId = js.optString("user_id");
        info.email = js.optString("email");
        info.realName = js.optString("real_name");
        info.subName = js.optString("nick_name");
        info.userIconPath = js.optString("user_icon_path");
        return info;
    }

    /**
     * Sets the command and result code of a successful answer, e.g.
     * {@code UserInfo.parse(data).setResult(2005, 0)}.
     */
    public UserInfo setResult(int cmd, int execResultCode) {
        this.cmd = cmd;
        this.execResultCode = execResultCode;
        return this;
    }

    public int getCmd() {
        return cmd;
    }

    public int getExecResultCode() {
        return execResultCode;
    }

    public Object getObj() {
        return obj;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }

    @Override
    public String toString() {
        return "UserInfo{cmd=" + cmd + ", execResultCode=" + execResultCode + ", userId=" + userId
                + ", email=" + email + ", subName=" + subName + ", realName=" + realName
                + ", userIconPath=" + userIconPath + ", obj=" + obj + "}";
    }
}
