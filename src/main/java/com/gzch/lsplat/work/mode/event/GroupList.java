package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The device groups: the answer to cmd 2013, and the list stored for cmds 2014, 2015, 2016 and
 * 2052 (see DataKey). A null list is held as an empty one.
 */
public class GroupList {

    private int cmd;
    private int resultCode;
    private String errMsg;
    private List<Group> groups;

    public GroupList(int cmd, int resultCode, String errMsg, List<Group> groups) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.errMsg = errMsg;
        this.groups = groups == null ? new ArrayList<>() : groups;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    @Override
    public String toString() {
        return "GroupList{cmd=" + cmd + ", resultCode=" + resultCode + ", errMsg=" + errMsg + ", groups=" + groups + "}";
    }
}
