package com.gzch.lsplat.work.mode.event;

import com.gzch.lsplat.work.mode.DemoInfo;

import java.util.List;

/**
 * Answer to cmd 2040: the demo devices. A null list is held as an empty one.
 */
public class DemoDeviceList extends ListEvent<DemoInfo> {

    public DemoDeviceList(int cmd, int resultCode, String errMsg, List<DemoInfo> demoInfos) {
        super(cmd, resultCode, errMsg, demoInfos);
    }

    public List<DemoInfo> getDemoInfos() {
        return getList();
    }
}
