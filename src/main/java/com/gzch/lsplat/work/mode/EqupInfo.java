package com.gzch.lsplat.work.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One device, or with a mode set, one channel of it.
 * <p>
 * parse(JSONObject) reads these keys (snake_case of the getters; the id is "device_id"):
 * device_id, device_name, cate_id, cate_name, device_detatil_type (model, e.g. "IPC_1", "IPC_5"
 * (fisheye), "NVR_8", "XVR_16"; for direct devices "IPC", "DVR" or "NVR"),
 * device_detatil_type_name (shown type text; device_detatil_type when empty), channel_sum (int),
 * if_on_line ("1" = online), local_user, local_pwd, use_cloud_storage, can_use_cloud_storage
 * ("1" = yes), order_num, device_connect_server, mode (int: channel number of a one-channel entry,
 * from 1; 0 for a whole device), channel_name, replay_data_rate, replay_video_type (ints, IPC),
 * info_entitys (array of channels, keys as in ChannelInfoEntity; device_id defaults to the
 * device's), direct, locale_save_device (booleans), locale_device_ip, port (int) (address of a
 * direct device).
 */
public class EqupInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String equpId;
    private String deviceName;
    private String cateId;
    private String cateName;
    private String deviceDetatilType = "";
    private String deviceDetatilTypeName;
    private int channelSum;
    private String ifOnLine;
    private String localUser;
    private String localPwd;
    private String useCloudStorage;
    private String canUseCloudStorage;
    private String order_num;
    private String deviceConnectServer;
    private int mode;
    private String channelName;
    private int replay_data_rate;
    private int replay_video_type;
    private List<ChannelInfoEntity> infoEntitys;
    private boolean direct;
    private boolean localeSaveDevice;
    private String localeDeviceIp;
    private int port;
    // Set for a device found on the LAN (LocalDevice.item2EqupInfo()).
    boolean localePlayer;
    private boolean remotePlay;

    public EqupInfo() {
    }

    /**
     * Returns null for a null object or one without a device_id.
     */
    public static EqupInfo parse(JSONObject json) {
        if (json == null || json.optString("device_id").isEmpty()) {
            return null;
        }
        EqupInfo info = new EqupInfo();
        info.equpId = json.optString("device_id");
        info.deviceName = json.optString("device_name");
        info.cateId = json.optString("cate_id");
        info.cateName = json.optString("cate_name");
        info.deviceDetatilType = json.optString("device_detatil_type");
        info.deviceDetatilTypeName = json.optString("device_detatil_type_name");
        info.channelSum = json.optInt("channel_sum");
        info.ifOnLine = json.optString("if_on_line");
        info.localUser = json.optString("local_user");
        info.localPwd = json.optString("local_pwd");
        info.useCloudStorage = json.optString("use_cloud_storage");
        info.canUseCloudStorage = json.optString("can_use_cloud_storage");
        info.order_num = json.optString("order_num");
        info.deviceConnectServer = json.optString("device_connect_server", null);
        info.mode = json.optInt("mode");
        info.channelName = json.optString("channel_name");
        info.replay_data_rate = json.optInt("replay_data_rate");
        info.replay_video_type = json.optInt("replay_video_type");
        JSONArray channels = json.optJSONArray("info_entitys");
        if (channels != null) {
            info.infoEntitys = new ArrayList<>();
            for (int i = 0; i < channels.length(); i++) {
                JSONObject item = channels.optJSONObject(i);
                if (item != null) {
                    ChannelInfoEntity entity = new ChannelInfoEntity(item);
                    // A channel without its own device_id belongs to this device.
                    if (entity.getDevice_id().isEmpty()) {
                        entity.setDevice_id(info.equpId);
                    }
                    info.infoEntitys.add(entity);
                }
            }
        }
        info.direct = json.optBoolean("direct");
        info.localeSaveDevice = json.optBoolean("locale_save_device");
        info.localeDeviceIp = json.optString("locale_device_ip");
        info.port = json.optInt("port");
        return info;
    }

    /**
     * A copy with its own channel list (the channel entities are shared), so a per-channel copy can
     * change mode and name.
     */
    @Override
    public EqupInfo clone() {
        try {
            EqupInfo copy = (EqupInfo) super.clone();
            if (infoEntitys != null) {
                copy.infoEntitys = new ArrayList<>(infoEntitys);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The connection data of a direct device, or null for any other device.
     */
    public DirectInfo createDirectInfo() {
        if (!direct) {
            return null;
        }
        return new DirectInfo(getEquoModleStr(), deviceName, localeDeviceIp, port, localUser, localPwd, channelSum);
    }

    public String getEqupId() {
        return equpId;
    }

    public void setEqupId(String equpId) {
        this.equpId = equpId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public String getDeviceDetatilType() {
        return deviceDetatilType;
    }

    public void setDeviceDetatilType(String deviceDetatilType) {
        this.deviceDetatilType = deviceDetatilType == null ? "" : deviceDetatilType;
    }

    public String getDeviceDetatilTypeName() {
        if (deviceDetatilTypeName == null || deviceDetatilTypeName.isEmpty()) {
            return deviceDetatilType;
        }
        return deviceDetatilTypeName;
    }

    /**
     * The model family: the detail type up to its first "_", e.g. "IPC" for "IPC_5".
     */
    public String getEquoModleStr() {
        int index = deviceDetatilType.indexOf('_');
        return index < 0 ? deviceDetatilType : deviceDetatilType.substring(0, index);
    }

    public boolean isIPC() {
        return "IPC".equals(getEquoModleStr());
    }

    public int getChannelSum() {
        return channelSum;
    }

    public String getIfOnLine() {
        return ifOnLine;
    }

    public void setIfOnLine(String ifOnLine) {
        this.ifOnLine = ifOnLine;
    }

    public boolean isOnLine() {
        return "1".equals(ifOnLine);
    }

    public String getLocalUser() {
        return localUser;
    }

    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    public String getLocalPwd() {
        return localPwd;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }

    public String getUseCloudStorage() {
        return useCloudStorage;
    }

    public void setUseCloudStorage(String useCloudStorage) {
        this.useCloudStorage = useCloudStorage;
    }

    public String getCanUseCloudStorage() {
        return canUseCloudStorage;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getDeviceConnectServer() {
        return deviceConnectServer;
    }

    public void setDeviceConnectServer(String deviceConnectServer) {
        this.deviceConnectServer = deviceConnectServer;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getAbsMode() {
        return Math.abs(mode);
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public List<ChannelInfoEntity> getInfoEntitys() {
        return infoEntitys;
    }

    public void setInfoEntitys(List<ChannelInfoEntity> infoEntitys) {
        this.infoEntitys = infoEntitys;
    }

    /**
     * The name of channel {@code channel} (from 1), or "CH" + channel when it has none.
     */
    public String getChannelOrderName(int channel) {
        ChannelInfoEntity entity = findChannel(channel, false);
        if (entity == null || entity.getChannel_name() == null || entity.getChannel_name().isEmpty()) {
            return "CH" + channel;
        }
        return entity.getChannel_name();
    }

    public void setChannelOrderName(int channel, String name) {
        findChannel(channel, true).setChannel_name(name);
    }

    public int getReplay_video_type() {
        return replay_video_type;
    }

    public void setReplay_video_type(int value) {
        this.replay_video_type = value;
    }

    /**
     * Stores the value on the channel at {@code channelIndex} (from 0, i.e. channel index + 1).
     */
    public void setReplay_video_type(int value, int channelIndex) {
        findChannel(channelIndex + 1, true).setReplay_video_type(value);
    }

    public void setReplay_data_rate(int value) {
        this.replay_data_rate = value;
    }

    public void setReplay_data_rate(int value, int channelIndex) {
        findChannel(channelIndex + 1, true).setReplay_data_rate(value);
    }

    /**
     * The channel entity with this number; with create, a missing one is added.
     */
    private ChannelInfoEntity findChannel(int channel, boolean create) {
        if (infoEntitys != null) {
            for (ChannelInfoEntity entity : infoEntitys) {
                if (entity != null && entity.getChannel() == channel) {
                    return entity;
                }
            }
        }
        if (!create) {
            return null;
        }
        if (infoEntitys == null) {
            infoEntitys = new ArrayList<>();
        }
        ChannelInfoEntity entity = new ChannelInfoEntity();
        entity.setDevice_id(equpId);
        entity.setChannel(channel);
        entity.setOrder_num(channel);
        infoEntitys.add(entity);
        return entity;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isLocaleSaveDevice() {
        return localeSaveDevice;
    }

    public boolean isLocalePlayer() {
        return localePlayer;
    }

    public String getLocaleDeviceIp() {
        return localeDeviceIp;
    }

    public int getPort() {
        return port;
    }

    /**
     * Marks a device opened from a cloud recording, which plays from the platform.
     */
    public void setRemotePlay(boolean remotePlay) {
        this.remotePlay = remotePlay;
    }

    @Override
    public String toString() {
        return "EqupInfo{equpId=" + equpId + ", deviceName=" + deviceName + ", cateId=" + cateId
                + ", deviceDetatilType=" + deviceDetatilType + ", channelSum=" + channelSum
                + ", ifOnLine=" + ifOnLine + ", mode=" + mode + ", channelName=" + channelName
                + ", direct=" + direct + ", localeSaveDevice=" + localeSaveDevice
                + ", localePlayer=" + localePlayer + ", remotePlay=" + remotePlay
                + ", deviceConnectServer=" + deviceConnectServer + ", localeDeviceIp=" + localeDeviceIp
                + ", port=" + port + ", infoEntitys=" + infoEntitys + "}";
    }
}
