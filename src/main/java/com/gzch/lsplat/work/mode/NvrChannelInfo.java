package com.gzch.lsplat.work.mode;

import org.json.JSONObject;

import java.util.List;

/**
 * Parameters of one NVR channel (cmds 4003/4004), built from the device's JSON answer. Keys:
 * channel_link_status (int, 1 = linked), channel_type (int), code_type (int), enable
 * (StreamEnable), motdata, smartdata (arrays per weekday), stream (array of DeviceStream),
 * motswitch, smartswitch (booleans). The nested objects use the keys given in DeviceNativeInfo;
 * a list or object whose key is absent stays null.
 */
public class NvrChannelInfo {

    private int channelLinkStatus;
    private int channel_type;
    private int code_type;
    private StreamEnable enable;
    private List<Motdata> motdata;
    private List<Smartdata> smartdata;
    private List<DeviceStream> stream;
    private boolean motswitch;
    private boolean smartswitch;

    public NvrChannelInfo(JSONObject json) {
        channelLinkStatus = json.optInt("channel_link_status");
        channel_type = json.optInt("channel_type");
        code_type = json.optInt("code_type");
        JSONObject en = json.optJSONObject("enable");
        if (en != null) {
            enable = new StreamEnable(en);
        }
        motdata = DeviceNativeInfo.readMotdata(json);
        smartdata = DeviceNativeInfo.readSmartdata(json);
        stream = DeviceNativeInfo.readStream(json);
        motswitch = json.optBoolean("motswitch");
        smartswitch = json.optBoolean("smartswitch");
    }

    public int getChannelLinkStatus() {
        return channelLinkStatus;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public int getCode_type() {
        return code_type;
    }

    public StreamEnable getEnable() {
        return enable;
    }

    public List<Motdata> getMotdata() {
        return motdata;
    }

    public List<Smartdata> getSmartdata() {
        return smartdata;
    }

    public List<DeviceStream> getStream() {
        return stream;
    }

    public boolean isMotswitch() {
        return motswitch;
    }

    public boolean isSmartswitch() {
        return smartswitch;
    }

    @Override
    public String toString() {
        return "NvrChannelInfo{channelLinkStatus=" + channelLinkStatus + ", channel_type=" + channel_type
                + ", code_type=" + code_type + ", motswitch=" + motswitch + ", smartswitch=" + smartswitch
                + ", stream=" + stream + ", enable=" + enable + ", motdata=" + motdata
                + ", smartdata=" + smartdata + "}";
    }
}
