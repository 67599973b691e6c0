/*
 * Turns one shared-user JSON object into a value that is only read afterwards, since every field
 * is set once in the constructor.
 */
package com.gzch.lsplat.work.mode;

import org.json.JSONObject;

/**
 * A user a device is shared with (cmd 2033).
 * JSON keys: nick_name, real_name, user_id (int), user_img (avatar URL).
 */
public class Member {

    private String nickName;
    private String realName;
    private int userId;
    private String userImg;

    /**
     * Missing keys do not throw: optString gives an empty string and optInt gives 0, so a member
     * without user_id ends up with id 0.
     */
    public Member(JSONObject json) {
        nickName = json.optString("nick_name");
        realName = json.optString("real_name");
        userId = json.optInt("user_id");
        userImg = json.optString("user_img");
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserImg() {
        return userImg;
    }

    @Override
    public String toString() {
        return "Member{userId=" + userId + ", nickName=" + nickName + ", realName=" + realName + ", userImg=" + userImg + "}";
    }
}
