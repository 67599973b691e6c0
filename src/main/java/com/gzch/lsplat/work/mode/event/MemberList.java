package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to cmd 2033: the users a device is shared with, and which of its channels have a cloud
 * service. A null member list is held as an empty one.
 */
public class MemberList extends ListEvent<Member> {

    private ChannelInfo channelInfo;

    public MemberList(int cmd, int resultCode, String errMsg, List<Member> members, ChannelInfo channelInfo) {
        super(cmd, resultCode, errMsg, members);
        this.channelInfo = channelInfo;
    }

    public List<Member> getMembers() {
        return getList();
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    /**
     * The channels of the device (numbers from 1) that have a cloud service.
     */
    public static class ChannelInfo {

        private List<Integer> channels_were_bought;

        public ChannelInfo(List<Integer> channels_were_bought) {
            this.channels_were_bought = channels_were_bought == null ? new ArrayList<>() : channels_were_bought;
        }

        public List<Integer> getChannels_were_bought() {
            return channels_were_bought;
        }

        @Override
        public String toString() {
            return "ChannelInfo{channels_were_bought=" + channels_were_bought + "}";
        }
    }
}
