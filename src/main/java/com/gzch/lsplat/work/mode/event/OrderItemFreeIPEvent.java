package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.OrderFreeIPItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to cmd 3013: the sales packages for a device channel, with the end time of its current
 * service (seconds, as text) and whether the service is active. A null list is held as an empty
 * one.
 */
public class OrderItemFreeIPEvent {

    private int cmd;
    private int resultCode;
    private List<OrderFreeIPItem> orderFreeIPItems;
    private String mTimeInfo;
    private String mIsActive;
    private String errMsg;

    public OrderItemFreeIPEvent(int cmd, int resultCode, List<OrderFreeIPItem> orderFreeIPItems, String mTimeInfo, String mIsActive) {
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.orderFreeIPItems = orderFreeIPItems == null ? new ArrayList<>() : orderFreeIPItems;
        this.mTimeInfo = mTimeInfo;
        this.mIsActive = mIsActive;
    }

    public int getCmd() {
        return cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<OrderFreeIPItem> getOrderFreeIPItems() {
        return orderFreeIPItems;
    }

    public String getmTimeInfo() {
        return mTimeInfo;
    }

    public String getmIsActive() {
        return mIsActive;
    }

    /** The server's message when the list could not be had, else null. */
    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        return "OrderItemFreeIPEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", mTimeInfo=" + mTimeInfo
                + ", mIsActive=" + mIsActive + ", orderFreeIPItems=" + orderFreeIPItems + "}";
    }
}
