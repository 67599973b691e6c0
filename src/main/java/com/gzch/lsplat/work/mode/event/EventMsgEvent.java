package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.EventMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to cmd 4006: one page of alarm messages, day-header rows (sort type 976) included. A null list is held as an empty one.
 */
public class EventMsgEvent {

    private int cmd;
    private int resultCode;
    private List<EventMsg> eventMsgs;

    public EventMsgEvent(int cmd, int resultCode, List<EventMsg> eventMsgs) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.eventMsgs = eventMsgs == null ? new ArrayList<>() : eventMsgs;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<EventMsg> getEventMsgs() {
        return eventMsgs;
    }

    @Override
    public String toString() {
        return "EventMsgEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", eventMsgs=" + eventMsgs + "}";
    }
}
