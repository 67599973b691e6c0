package com.gzch.lsplat.work.mode.event;

import java.util.List;

/**
 * Answer to cmd 2056: the ids of the devices that joined the Wi-Fi (built by DeviceWorker).
 */
public class WifiSettingResultEvent extends ListEvent<String> {

    public List<String> getDeviceIds() {
        return getList();
    }

    public void setDeviceIds(List<String> deviceIds) {
        setList(deviceIds);
    }
}
