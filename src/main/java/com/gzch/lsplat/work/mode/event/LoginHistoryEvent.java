package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.LoginRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to cmd 2028: the login history, latest first. execResult 0 is success. A null list is
 * held as an empty one.
 */
public class LoginHistoryEvent {

    private int execResult;
    private List<LoginRecord> loginRecordList;

    public LoginHistoryEvent(int execResult, List<LoginRecord> loginRecordList) {
        this.execResult = execResult;
        this.loginRecordList = loginRecordList == null ? new ArrayList<>() : loginRecordList;
    }

    public int getExecResult() {
        return execResult;
    }

    public List<LoginRecord> getLoginRecordList() {
        return loginRecordList;
    }

    @Override
    public String toString() {
        return "LoginHistoryEvent{execResult=" + execResult + ", loginRecordList=" + loginRecordList + "}";
    }
}
