package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.LocalDevice;

import java.util.List;

/**
 * Answer to cmd 2055: the devices found on the LAN (built by DeviceWorker).
 */
public class SearchDeviceResultEvent extends ListEvent<LocalDevice> {

    public List<LocalDevice> getLocalDevices() {
        return getList();
    }

    public void setLocalDevices(List<LocalDevice> localDevices) {
        setList(localDevices);
    }
}
