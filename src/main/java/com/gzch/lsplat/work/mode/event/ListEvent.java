package com.gzch.lsplat.work.mode.event;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer that carries a list: the command, its result code, the platform's message and the
 * list. Built with values, a null list is held as an empty one; built empty, the worker sets
 * what it found.
 */
public class ListEvent<T> {

    private int cmd;
    private int resultCode;
    private String errMsg;
    private List<T> list;

    public ListEvent() {
    }

    public ListEvent(int cmd, int resultCode, String errMsg, List<T> list) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.errMsg = errMsg;
        this.list = list == null ? new ArrayList<>() : list;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    protected List<T> getList() {
        return list;
    }

    protected void setList(List<T> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{cmd=" + cmd + ", resultCode=" + resultCode + ", errMsg=" + errMsg
                + ", list=" + list + "}";
    }
}
