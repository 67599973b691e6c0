/*
 * Wraps one answer that carries a single alarm message, together with the command, the result code
 * and the error text. All four values are set in the constructor and only read afterwards.
 */
package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.EventMsg;

/**
 * Answer to cmd 4005: one alarm message.
 */
public class JpushSingleEventMsg {

    private int cmd;
    private int resultCode;
    private String errMsg;
    private EventMsg eventMsgs;

    public JpushSingleEventMsg(int cmd, int resultCode, String errMsg, EventMsg eventMsgs) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.errMsg = errMsg;
        // Unlike the list answers, nothing replaces a null message here, so getEventMsgs() can
        // return null and callers must check for it.
        this.eventMsgs = eventMsgs;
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

    public EventMsg getEventMsgs() {
        return eventMsgs;
    }

    @Override
    public String toString() {
        return "JpushSingleEventMsg{cmd=" + cmd + ", resultCode=" + resultCode + ", errMsg=" + errMsg + ", eventMsgs=" + eventMsgs + "}";
    }
}
