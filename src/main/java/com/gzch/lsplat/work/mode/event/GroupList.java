package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.Group;

import java.util.List;

/**
 * The device groups: the answer to cmd 2013, and the list stored for cmds 2014, 2015, 2016 and
 * 2052 (see DataKey). A null list is held as an empty one.
 */
public class GroupList extends ListEvent<Group> {

    public GroupList(int cmd, int resultCode, String errMsg, List<Group> groups) {
        super(cmd, resultCode, errMsg, groups);
    }

    public List<Group> getGroups() {
        return getList();
    }

    public void setGroups(List<Group> groups) {
        setList(groups);
    }
}
