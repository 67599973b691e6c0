/*
 * Handles a fixed set of numeric commands for device login, device setting requests, local device
 * discovery and Wi-Fi provisioning, dispatched to it through the LSCoreInterface.Worker contract.
 * isMyCmd claims the command numbers, and worked branches on the number, parses the JSON argument,
 * and then either answers at once with a Result or starts asynchronous work through
 * PlatformManager, NativeMediaPlayer or BitdogInterface. The from argument picks the reply
 * channel: in most branches from 1 means the outcome is posted on the EventBus, and from 2 means
 * it is returned directly or refused with 20002. Shared state lives in the static PlayerClient
 * fields and the PlayerClient singleton, which the login and logout branches write. The search and
 * Wi-Fi branches block the calling thread while they poll the native layer.
 */
package com.pellarel.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.gzch.lsplat.work.WorkContext;
import com.gzch.lsplat.work.db.SQLiteHelper;
import com.gzch.lsplat.work.mode.DeviceNativeInfo;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.LocalDevice;
import com.gzch.lsplat.work.mode.NvrChannelInfo;
import com.gzch.lsplat.work.mode.event.SearchDeviceResultEvent;
import com.gzch.lsplat.work.mode.event.WifiSettingResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.JniResponseBean;
import com.pellarel.player.bean.LoginResult;
import com.pellarel.player.utils.JniRequestUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceWorker implements LSCoreInterface.Worker {

    /**
     * Command numbers this worker owns. isMyCmd tests 1001–1003 and 2054–2057 as ranges, so those
     * blocks must stay contiguous; the remaining numbers are matched one by one.
     */
    private static final int cmdDeviceAuth = 1001;
    private static final int cmdPlatformAuth = 1002;
    private static final int cmdPlatformLogin = 1003;
    private static final int cmdLogout = 2027;
    private static final int getDeviceInfo = 2054;
    private static final int searchDevice = 2055;
    private static final int setWifiDevice = 2056;
    private static final int configNetWorkingWifi = 2057;
    private static final int cmdTimedSyncDeviceInfo = 2071;
    private static final int cmdGetChannelInfo = 4003;
    private static final int cmdGetChannelList = 4004;
    /**
     * Nothing is set up here; each branch of worked looks up the services it needs when it runs.
     */
    @Override
    public void init() {

    }

    @Override
    public boolean isMyCmd(int cmd) {
        // Accepts 1001–1003, 2027, 2054–2057, 2071, 4003 and 4004. For example, 2056 passes the
        // third range check, while 2058 fails every check and returns false.
        if (cmd >= cmdDeviceAuth && cmd <= cmdPlatformLogin) {
            return true;
        } else if (cmd == cmdLogout) {
            return true;
        } else if (cmd >= getDeviceInfo && cmd <= configNetWorkingWifi) {
            return true;
        } else if (cmd == cmdGetChannelInfo) {
            return true;
        } else if (cmd == cmdGetChannelList) {
            return true;
        } else if (cmd == cmdTimedSyncDeviceInfo) {
            return true;
        }
        return false;
    }

    /**
     * Several paths return null because the answer is delivered only on the EventBus, so callers
     * must handle a null Result. A code 0 returned by the login branch only means the request was
     * started.
     */
    @Override
    public Result worked(final int cmd, String jsonInfo, int from) {
        if (cmd == cmdLogout) {
            // Unless the app context is 2, this dispatches command 2071, which has the same value
            // as cmdTimedSyncDeviceInfo, with from 1 before the session state is cleared.
            if (WorkContext.CONTEXT_APP != 2) {
                BitdogInterface.getInstance().exec(2071, "", 1);
            }
            // Session state is wiped in several places: the cached user id, the global account,
            // the HTTP cookies, and the PlayerClient login flag and user name.
            StringCache.getInstance().addCache("login_user_id", "");
            WorkContext.ACCOUNT = "";
            HttpHelper.getInstance().clearCookie();
            PlayerClient.getInstance().setLogin(false);
            PlayerClient.getInstance().setUserName("");
            BitdogInterface.getInstance().clearData();
            // Dispatches command 2009 with record_status 1 and from 2, then posts the logout event
            // last, after every piece of state above has been cleared.
            BitdogInterface.getInstance().exec(2009, "{\"record_status\":1}", 2);
            EventBus.getDefault().post(LoginResult.logout());
            return Result.getFastResult(0, cmd);
        } else if (cmd == cmdTimedSyncDeviceInfo) {
            // Rebuilds the play cache and announces it. This branch then falls through to the
            // final return null.
            SQLiteHelper.reCreatePlayCache();
            EventBus.getDefault().post(LoginResult.clearCache());
        } else if (cmd == cmdPlatformLogin) {
            // Login is served only for event replies; a direct call with from 2 is refused with
            // 20002.
            if (from == 2) {
                return Result.getFastResult(20002, cmd);
            }
            String userName = "";
            String localIp = "";
            int port = 0;
            int noSslPort = 0;
            int needReturn = 0;
            // A malformed argument is only logged. Every field then keeps its default (empty
            // strings and 0 ports), which leaves the stored platform ports untouched.
            try {
                JSONObject js = new JSONObject(jsonInfo);
                userName = js.optString("user_name");
                localIp = js.optString("local_ip");
                port = js.optInt("port", 0);
                noSslPort = js.optInt("no_ssl_port", 0);
                needReturn = js.optInt("need_return");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A port of 0 means the port was not given. Nonzero values overwrite the static
            // platform ports that the address checks below read.
            if (port != 0) {
                PlayerClient.platformPort = port;
            }
            if (noSslPort != 0) {
                PlayerClient.platformNoSslPort = noSslPort;
            }
            // A non-empty user name marks the client as logged in before the platform login has
            // finished.
            if (TextUtils.isEmpty(userName)) {
                userName = "";
            } else {
                PlayerClient.getInstance().setLogin(true);
            }
            // A given local_ip wins when either port is known. Otherwise the user server is
            // fetched only when no address is stored or both ports are 0; because && binds tighter
            // than ||, this reads as empty address OR (both ports 0). For example, a stored
            // address with platformPort 0 and platformNoSslPort 443 gives false, so the stored
            // address is kept.
            if (!TextUtils.isEmpty(localIp)
                    && (PlayerClient.platformPort != 0 || PlayerClient.platformNoSslPort != 0)) {
                PlayerClient.reginPlatform = localIp;
            } else if (TextUtils.isEmpty(PlayerClient.reginPlatform)
                    || PlayerClient.platformPort == 0 && PlayerClient.platformNoSslPort == 0) {
                // no usable platform address yet, ask for the user server
                Result serverInfo = BitdogInterface.getInstance().exec(2062, "", 2);
                // Only a successful result carrying a JSONObject is used. The address and both
                // ports are replaced together, and only when user_server_ip is non-empty; a port
                // whose key is missing becomes 0.
                if (serverInfo != null && serverInfo.getExecResult() == 0 && serverInfo.getObj() != null
                        && serverInfo.getObj() instanceof JSONObject) {
                    JSONObject server = (JSONObject) serverInfo.getObj();
                    String serverIp = server.optString("user_server_ip");
                    int serverPort = server.optInt("user_server_port");
                    int tcpServerPort = server.optInt("tcp_user_server_port");
                    if (!TextUtils.isEmpty(serverIp)) {
                        PlayerClient.reginPlatform = serverIp;
                        PlayerClient.platformPort = serverPort;
                        PlayerClient.platformNoSslPort = tcpServerPort;
                    }
                }
            }
            PlayerClient.getInstance().setUserName(userName);
            // need_return is copied into a final local because the anonymous listener can only
            // capture effectively final values. A nonzero value suppresses both outcome events.
            final int need = needReturn;
            PlatformManager.getInstance().checkLoginPlatform(new PlatformManager.LoginPlatformListener() {
                @Override
                public void loginSuccess() {
                    if (need == 0) {
                        EventBus.getDefault().post(Result.getFastResult(0, cmd));
                    }
                }

                @Override
                public void loginError() {
                    if (need == 0) {
                        EventBus.getDefault().post(Result.getFastResult(10012, cmd));
                    }
                }
            });
            // Returns 0 at once; the real login outcome, 0 or 10012, arrives later on the
            // EventBus.
            return Result.getFastResult(0, cmd);
        } else if (cmd == cmdGetChannelInfo || cmd == cmdGetChannelList || cmd == cmdDeviceAuth || cmd == cmdPlatformAuth) {
            // Channel queries and both auth commands share one path: refuse from 2, require a
            // usable network, default the channel, check the required keys, then send a device
            // setting request.
            if (from == 2) {
                return Result.getFastResult(20002, cmd);
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo;
            // The assignment inside the condition lets one expression test the manager, the active
            // network and its availability. Any null short-circuits to false, and 10013 is then
            // both posted and returned.
            boolean networkAvailable = connectivityManager != null
                    && (networkInfo = connectivityManager.getActiveNetworkInfo()) != null
                    && networkInfo.isAvailable();
            if (!networkAvailable) {
                EventBus.getDefault().post(Result.getFastResult(10013, cmd));
                return Result.getFastResult(10013, cmd);
            }
            String request = jsonInfo;
            JSONObject js;
            try {
                js = new JSONObject(jsonInfo);
                // When neither channel key is present, both are set to 0 and the request string is
                // rebuilt. Otherwise the caller's original text is sent unchanged.
                if (!js.has("channel_id") && !js.has("channel")) {
                    KLog.getInstance().e("nvrChannelInfo---channel_id-1--%s", js.opt("channel_id")).print();
                    js.put("channel_id", 0);
                    js.put("channel", 0);
                    request = js.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                return Result.getFastResult(10004, cmd);
            }
            // checkParams sees the JSON after the channel defaults were added, so only a missing
            // cmd, device_id, dev_username or dev_passwd can make it fail.
            if (!checkParams(cmd, js)) {
                EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                return Result.getFastResult(10004, cmd);
            }
            // The request goes out asynchronously, and this branch reaches the final return null
            // of worked. Results arrive only on the EventBus.
            PlatformManager.getInstance().deviceSettingRequest(js.optString("device_id"), request, new PlatformManager.DeviceSettingListener() {
                @Override
                public void success(JniResponseBean jniResult) {
                    if (jniResult != null) {
                        // Auth commands read device info from the response, and channel commands
                        // read channel info. A null response or a null parsed object drops through
                        // to 20003.
                        if (cmd != cmdGetChannelInfo && cmd != cmdGetChannelList) {
                            DeviceNativeInfo deviceNativeInfo = jniResult.deviceInfo();
                            KLog.getInstance().e("deviceNativeInfo------%s", deviceNativeInfo).print();
                            if (deviceNativeInfo != null) {
                                EventBus.getDefault().post(Result.getFastResult(0, cmd).setObj(deviceNativeInfo));
                                return;
                            }
                        } else {
                            NvrChannelInfo nvrChannelInfo = jniResult.channelInfo();
                            KLog.getInstance().e("nvrChannelInfo------%s", nvrChannelInfo).print();
                            if (nvrChannelInfo != null) {
                                EventBus.getDefault().post(Result.getFastResult(0, cmd).setObj(nvrChannelInfo));
                                return;
                            }
                        }
                    }
                    EventBus.getDefault().post(Result.getFastResult(20003, cmd));
                }

                @Override
                public void error(int code) {
                    // Error codes from the platform are forwarded unchanged.
                    EventBus.getDefault().post(Result.getFastResult(code, cmd));
                }
            });
        } else if (cmd == getDeviceInfo) {
            return  optDeviceInfo(cmd, jsonInfo, from);
        } else if (cmd == searchDevice) {
            // One event object collects the outcome: from 1 posts it, and any other from returns
            // it inside a Result.
            SearchDeviceResultEvent sdr = new SearchDeviceResultEvent();
            sdr.setCmd(cmd);
            WifiManager wifiManager = (WifiManager) BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // With Wi-Fi not enabled, from 1 gets a posted 10006 event and a null return, and any
            // other from gets 10006 returned.
            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                if (from == 1) {
                    sdr.setResultCode(10006);
                    EventBus.getDefault().post(sdr);
                } else {
                    return Result.getFastResult(10006, cmd);
                }
                return null;
            }
            // Clears the native device list first, so earlier entries are gone before polling
            // starts.
            NativeMediaPlayer.JniDeleteAllLocalDevices();
            List<LocalDevice> localDevices = null;
            // Polls every 500 ms up to 100 times, so the calling thread can block for about 50
            // seconds. The loop stops at the first poll that parses to a non-empty list, and an
            // interrupt is only logged before the loop continues.
            for (int i = 0; i < 100; i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String deviceStr = NativeMediaPlayer.JniGetLocalDevices();
                KLog.getInstance().d("search device result :").pjson(deviceStr).print();
                localDevices = parseSearchDevice(deviceStr);
                if (localDevices != null && localDevices.size() > 0) {
                    break;
                }
            }
            // A list that stays null or empty after all polls becomes 20003.
            if (localDevices != null && localDevices.size() > 0) {
                sdr.setLocalDevices(localDevices);
                sdr.setResultCode(0);
            } else {
                sdr.setResultCode(20003);
            }

            if (from == 1) {
                EventBus.getDefault().post(sdr);
                return null;
            } else {
                // The Result code mirrors the event code, and the event itself is attached as the
                // object.
                return Result.getFastResult(sdr.getResultCode(), cmd).setObj(sdr);
            }
        } else if (cmd == setWifiDevice) {
            // Wi-Fi provisioning sends the network credentials through the native Wi-Fi link, then
            // polls for devices that appear and reports their ids.
            WifiSettingResultEvent wsre = new WifiSettingResultEvent();
            wsre.setCmd(cmd);
            // Each early failure follows the same split: from 1 posts the event with the code and
            // returns null, and other callers get the code returned.
            if (TextUtils.isEmpty(jsonInfo)) {
                if (from == 1) {
                    wsre.setResultCode(10004);
                    EventBus.getDefault().post(wsre);
                    return null;
                } else {
                    return Result.getFastResult(10004, cmd);
                }
            }
            WifiManager wifiManager = (WifiManager) BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                if (from == 1) {
                    wsre.setResultCode(10006);
                    EventBus.getDefault().post(wsre);
                    return null;
                } else {
                    return Result.getFastResult(10006, cmd);
                }
            }
            try {
                JSONObject js = new JSONObject(jsonInfo);
                // Only the presence of account is required; optString makes password an empty
                // string when it is absent.
                if (!js.has("account")) {
                    if (from == 1) {
                        wsre.setResultCode(10004);
                        EventBus.getDefault().post(wsre);
                        return null;
                    } else {
                        return Result.getFastResult(10004, cmd);
                    }
                }
                String ssid = js.optString("account");
                String password = js.optString("password");
                String encodeType = "OPEN";
                //配置好的wifi
                List<WifiConfiguration> wifiConfiguration = wifiManager.getConfiguredNetworks();
                if (wifiConfiguration != null) {
                    for (WifiConfiguration config : wifiConfiguration) {
                        if (config != null && ("\"" + ssid + "\"").equals(config.SSID)) {
                            encodeType = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ? "WPA-PSK" : encodeType;
                            encodeType = (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                                    || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) ? "WPA2-PSK" : encodeType;
                            encodeType = config.wepKeys[0] != null ? "WEP" : encodeType;
                        }
                    }
                }
                // Opens and starts the native Wi-Fi link before polling. The finally block stops
                // and closes it on every exit from the try, including the missing-account return
                // and a JSON error.
                NativeMediaPlayer.JniDeleteAllLocalDevices();
                NativeMediaPlayer.JniWifiLinkSendOpen(ssid, password, encodeType);
                NativeMediaPlayer.JniWifiLinkSendStart();
                List<LocalDevice> localDevices = null;
                // Uses the same polling as the search branch, 500 ms up to 100 times, for at most
                // about 50 seconds.
                for (int i = 0; i < 100; i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String deviceStr = NativeMediaPlayer.JniGetLocalDevices();
                    localDevices = parseSearchDevice(deviceStr);
                    if (localDevices != null && localDevices.size() > 0) {
                        break;
                    }
                }
                if (localDevices != null && localDevices.size() > 0) {
                    // Only the device ids are reported, in the order of the native list.
                    List<String> deviceIds = new ArrayList<>();
                    for (LocalDevice localDevice : localDevices) {
                        deviceIds.add(localDevice.getDeviceId());
                    }
                    wsre.setDeviceIds(deviceIds);
                    wsre.setResultCode(0);
                } else {
                    wsre.setResultCode(20003);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure is not returned here; it flows to the common reply below with
                // code 10004.
                wsre.setResultCode(10004);
            } finally {
                NativeMediaPlayer.JniWifiLinkSendStop();
                NativeMediaPlayer.JniWifiLinkSendClose();
            }
            if (from == 1) {
                EventBus.getDefault().post(wsre);
                return null;
            } else {
                return Result.getFastResult(wsre.getResultCode(), cmd).setObj(wsre);
            }
        } else if (cmd == configNetWorkingWifi) {
            // Network configuration of a known device: refuse from 2, require Wi-Fi to be on and
            // the account, device_id, ip and port keys, then send a cmd_set_param request with the
            // station Wi-Fi details.
            if (from == 2) {
                return Result.getFastResult(20002, cmd);
            }
            if (TextUtils.isEmpty(jsonInfo)) {
                EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                return null;
            }
            WifiManager wifiManager = (WifiManager) BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                EventBus.getDefault().post(Result.getFastResult(10006, cmd));
                return null;
            }

            try {
                JSONObject js = new JSONObject(jsonInfo);
                // has only checks that a key exists, so empty device_id or ip values are caught
                // separately below.
                if (!js.has("account") || !js.has("device_id") || !js.has("ip") || !js.has("port")) {
                    EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                    return null;
                }
                String ssid = js.optString("account");
                String password = js.optString("password");
                String deviceId = js.optString("device_id");
                String ip = js.optString("ip");
                int port = js.optInt("port");

                String devUser = js.optString("dev_user");
                String devPwd = js.optString("dev_pwd");
                if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(ip)) {
                    EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                    return null;
                }
                // Missing or empty device credentials fall back to admin.
                if (TextUtils.isEmpty(devUser)) {
                    devUser = "admin";
                }
                if (TextUtils.isEmpty(devPwd)) {
                    devPwd = "admin";
                }
                // The security type is chosen exactly as in the setWifiDevice branch.
                String encodeType = "OPEN";
                //配置好的wifi
                List<WifiConfiguration> wifiConfiguration = wifiManager.getConfiguredNetworks();
                if (wifiConfiguration != null) {
                    for (WifiConfiguration config : wifiConfiguration) {
                        if (config != null && ("\"" + ssid + "\"").equals(config.SSID)) {
                            encodeType = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ? "WPA-PSK" : encodeType;
                            encodeType = (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                                    || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) ? "WPA2-PSK" : encodeType;
                            encodeType = config.wepKeys[0] != null ? "WEP" : encodeType;
                        }
                    }
                }

                // The request targets channel 0 through both channel keys and addresses the device
                // by its local ip and port.
                JSONObject json = new JSONObject();
                json.put("cmd", "cmd_set_param");
                json.put("dev_local_ip", ip);
                json.put("dev_local_port", port);
                json.put("device_id", deviceId);
                json.put("dev_username", devUser);
                json.put("dev_passwd", devPwd);
                json.put("channel_id", 0); //通道
                json.put("channel", 0); //通道

                Map <String,Object> staWifiInfo = new HashMap<>();
                staWifiInfo.put("ssid", ssid);
                staWifiInfo.put("password", password);
                staWifiInfo.put("encodeType", encodeType);
                
                // The three Wi-Fi fields are handed to JniRequestUtils.getPostNameParma, and its
                // result is stored under staWifiInfo.
                json.put("staWifiInfo", JniRequestUtils.getPostNameParma(staWifiInfo));
                // This overload passes true as its first argument, unlike the call in the channel
                // branch.
                PlatformManager.getInstance().deviceSettingRequest(true, deviceId, json.toString(), new PlatformManager.DeviceSettingListener() {
                    @Override
                    public void success(JniResponseBean jniResult) {
                        // Response mapping: null gives 10001, 0 gives 0, 402 becomes 10016, and
                        // any other code is forwarded. The error path maps codes the same way,
                        // with -1 mapped to 10001.
                        if (jniResult == null) {
                            EventBus.getDefault().post(Result.getFastResult(10001, cmd));
                        } else if (jniResult.getResponseCode() == 0) {
                            EventBus.getDefault().post(Result.getFastResult(0, cmd));
                        }else if (jniResult.getResponseCode() == 402){
                            EventBus.getDefault().post(Result.getFastResult(10016, cmd));
                        } else {
                            EventBus.getDefault().post(Result.getFastResult(jniResult.getResponseCode(), cmd));
                        }
                    }

                    @Override
                    public void error(int code) {
                        if (code == -1) {
                            EventBus.getDefault().post(Result.getFastResult(10001, cmd));
                        }else if (code == 402){
                            EventBus.getDefault().post(Result.getFastResult(10016, cmd));
                        } else {
                            EventBus.getDefault().post(Result.getFastResult(code, cmd));
                        }
                    }
                });
            } catch (JSONException e) {
                // A JSON failure while reading or building posts 10004. Every exit of this branch
                // returns null.
                e.printStackTrace();
                EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                return null;
            }
        }
        return null;
    }

    /**
     * 设备信息
     */
    private Result optDeviceInfo(final int cmd, String jsonInfo, int from){
        // With locale 0, the platform record is fetched first through command 2039. A probe
        // request is then sent to the device, using its local address when locale is nonzero. The
        // outcome is posted, and the return value is null except for the from 2 refusal.
        if (from == 2) {
            return Result.getFastResult(20002, cmd);
        }

        // For a from value other than 1, an empty argument is not caught here; new JSONObject then
        // throws, and the catch posts 10001.
        if (TextUtils.isEmpty(jsonInfo) && from == 1){
            EventBus.getDefault().post(Result.getFastResult(10004, cmd));
            return  null;
        }

        EqupInfo info =  null;
        try {
            JSONObject ljob = new JSONObject(jsonInfo);
            final String device_id = ljob.optString("device_id");
            String account = ljob.optString("account");
            String password = ljob.optString("password");
            String ip = ljob.optString("ip");
            int port = ljob.optInt("port");
            // locale defaults to 0, which selects the platform lookup and the remote probe. save
            // defaults to 2 and is used only in the lookup.
            int locale = 0;
            if (ljob.has("locale")){
                locale = ljob.optInt("locale");
            }
            int save = 2;
            if (ljob.has("save")){
                save = ljob.optInt("save");
            }
            if (TextUtils.isEmpty(device_id) && from == 1){
                EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                return  null;
            }
            if (locale == 0){
                // JSONObject.quote adds the surrounding quotes and escapes special characters, so
                // the format string needs no quotes of its own. For example, a device id AB12
                // appears as "AB12" in the JSON text, and an embedded quote is escaped.
                Result objInfo = BitdogInterface.getInstance().exec(2039, String.format("{\"device_id\":%s,\"save\":%d,\"account\":%s,\"password\":%s}", JSONObject.quote(device_id), save, JSONObject.quote(account), JSONObject.quote(password)), 2);
                if (objInfo != null) {
                    // Lookup outcomes: success with a data object parses EqupInfo. An offline
                    // device with from 1 posts 10015 and stops, and result 2001 with from 1 is
                    // forwarded with its object and stops. Anything else, including a null result,
                    // continues to the probe with info possibly null.
                    if (objInfo.getExecResult() == 0) {
                        if (objInfo.getObj() != null && objInfo.getObj() instanceof JSONObject) {
                            JSONObject data = (JSONObject) objInfo.getObj();
                            if (data!=null){
                                JSONObject json =data.optJSONObject("data");
                                info = EqupInfo.parse(json);
                                if (info != null){
                                    if (info.isOnLine() == false && from == 1){
                                        EventBus.getDefault().post(Result.getFastResult(10015, cmd));
                                        return  null;
                                    }
                                }
                            }
                        }
                    } else if (objInfo.getExecResult() == 2001 && from == 1){
                        EventBus.getDefault().post(Result.getFastResult(objInfo.getExecResult(), cmd).setObj(objInfo.getObj()));
                        return  null;
                    }
                }
            }

            JSONObject json = new JSONObject();
            // App context 2 probes with a live video request on channel 0 with stream type -1;
            // other contexts ask for stream info on channel 0.
            if (WorkContext.CONTEXT_APP == 2){
                json.put("cmd", "cmd_play_live_video");
                json.put("device_id", device_id);//设备序列号
                JSONArray channels = new JSONArray();
                int channelId = 0;
                channels.put(channelId); //通道
                json.put("channels", channels);
                json.put("dev_username", account);//设备用户名
                json.put("dev_passwd", password);	//设备登陆密码
                JSONArray streamTypeArrays = new JSONArray();
                streamTypeArrays.put(-1);
                json.put("stream_type", streamTypeArrays); //视频码流
            }else{
                json.put("cmd", "cmd_get_stream_info");
                json.put("device_id", device_id);
                json.put("channel_id", 0);
                json.put("dev_username", account);//设备用户名
                json.put("dev_passwd", password);	//设备登陆密码
            }

            // A nonzero locale adds the device's local address and tells testDeviceStatus, through
            // its boolean argument, to use it.
            if (locale != 0){
                json.put("dev_local_ip", ip);
                json.put("dev_local_port", port);
            }
            // The parsed info is copied into a final local so the anonymous listener can capture
            // it.
            final EqupInfo info_clone = info;
            PlatformManager.getInstance().testDeviceStatus(device_id, json.toString(), locale != 0, new PlatformManager.DeviceSettingListener() {
                @Override
                public void success(JniResponseBean jniResult) {
                    // Both callbacks map 402 to 10016 and otherwise post 10001 with the EqupInfo,
                    // which may be null. Success and error cannot be told apart for any other
                    // code.
                    if (jniResult != null && jniResult.getResponseCode() == 402) {
                        EventBus.getDefault().post(Result.getFastResult(10016, cmd));
                    }else {
                        EventBus.getDefault().post(Result.getFastResult(10001, cmd).setObj(info_clone));
                    }
                }

                @Override
                public void error(int code) {
                    if (code == 402){
                        EventBus.getDefault().post(Result.getFastResult(10016, cmd));
                    }else {
                        EventBus.getDefault().post(Result.getFastResult(10001, cmd).setObj(info_clone));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure posts 10001 with whatever info was parsed before the failure.
            EventBus.getDefault().post(Result.getFastResult(10001, cmd).setObj(info));
            return null;
        }
       return null;
    }


    /**
     * Turns the native device JSON into LocalDevice objects taken from its devices array. It
     * returns null for an empty string. On any exception, such as a missing devices key or a bad
     * element, it returns the entries parsed so far, possibly none, which the polling loops treat
     * as nothing found yet.
     */
    private List<LocalDevice> parseSearchDevice(String deviceStr) {
        if (TextUtils.isEmpty(deviceStr)) {
            return null;
        }
        List<LocalDevice> localDevices = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(deviceStr);
            JSONArray localDeviceArray = json.getJSONArray("devices");
            for (int i = 0; i < localDeviceArray.length(); i++) {
                LocalDevice localDevice = new LocalDevice();
                localDevices.add(LocalDevice.parse(localDeviceArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localDevices;
    }

    /**
     * 验验参数
     */
    private boolean checkParams(int cmd , JSONObject json){
        // Only the presence of the four keys is checked, not their values; a null JSON fails
        // first.
        if (json == null){
            return false;
        }
        if (!json.has("cmd")){
            return  false;
        }
        if (!json.has("device_id")){
            return  false;
        }
        if (!json.has("dev_username")){
            return  false;
        }
        if (!json.has("dev_passwd")){
            return  false;
        }
        return true;
    }
}
