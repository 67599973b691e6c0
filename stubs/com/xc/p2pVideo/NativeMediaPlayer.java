// Stand-in for the native player library (JNI): P2P/RTSP transport, decoder, LAN search, smart-link
// Wi-Fi set-up and the device request channel of the player SDK. No device is reached: cameras are
// the ones in standin.Cameras, their answers come from each camera's params, and the "decoded"
// frames and streams are small files written where the callers ask.
package com.xc.p2pVideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.bean.StreamData;
import com.xc.hdscreen.context.SysApplication;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.view.GLPlayView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import standin.Cameras;

public class NativeMediaPlayer {

    /** One player window of the older screens (kept by window id). */
    private static final class Window {
        int id;
        Handler handler;
        GLPlayView view;
        int mode;
        String url, server, deviceId, user, pwd;
        int channel, stream, port, kind;
        boolean playing;
        String recordPath;
        List<int[]> records = new ArrayList<>();
        int year, month, day;
        /** Playback position (seconds of the day) the picture shows. */
        int second;
        /** NVR split shown by the device (JniChangeChannShow): windows from a first channel; 0 none. */
        int splitWindows, splitFirst;
    }

    private static final Map<Integer, Window> WINDOWS = new HashMap<>();
    /** Devices found on the LAN by search or smart-link; cleared by JniDeleteAllLocalDevices. */
    private static final List<Cameras.Camera> LOCAL_DEVICES = new ArrayList<>();
    private static int p2pState = -1;
    private static boolean classInit = false;
    private static String linkSsid = null, linkPassword, linkEncode;

    private final Handler handler;

    public NativeMediaPlayer(Handler handler) {
        this.handler = handler;
    }

    // ---------------------------------------------------------------- start / exit

    public static synchronized void JniInitClassToJni() {
        classInit = true;
    }

    public static synchronized void JniAppClassExist() {
        classInit = false;
    }

    /** P2P start with the heart server address: 0 when started, -1 for an empty address. */
    public static synchronized int JniAppInit(String p2pIp) {
        if (TextUtils.isEmpty(p2pIp)) {
            p2pState = -1;
            return -1;
        }
        p2pState = 0;
        return 0;
    }

    public static synchronized void JniAppExit() {
        p2pState = -1;
        for (Window w : WINDOWS.values()) {
            finishRecord(w);
        }
        WINDOWS.clear();
    }

    /** 0 once JniAppInit has run, -1 before or after JniAppExit. */
    public static synchronized int JniP2pStatue() {
        return p2pState;
    }

    // ---------------------------------------------------------------- players (older screens)

    public synchronized void NativeCreateMediaPlayer(GLPlayView view, int mode, String url, String server,
                                                     String deviceId, int channel, int windowId, int streamId,
                                                     int port, String user, String pwd, int kind,
                                                     String deviceIp, int onlyRelay, String deviceVersion) {
        synchronized (NativeMediaPlayer.class) {
            Window old = WINDOWS.get(windowId);
            if (old != null) {
                finishRecord(old);
            }
            Window w = new Window();
            w.id = windowId;
            w.handler = handler;
            w.view = view;
            w.mode = mode;
            w.url = url;
            w.server = server;
            w.deviceId = deviceId;
            w.channel = channel;
            w.stream = streamId;
            w.port = port;
            w.user = user;
            w.pwd = pwd;
            w.kind = kind;
            WINDOWS.put(windowId, w);
        }
    }

    public static void JniGetP2PData(int windowId) {
    }

    public static void JniGetPrivateData(int windowId) {
    }

    /** Starts the window: 1413 and 1550 (obj = window id) when the camera answers, else 1551. */
    public static synchronized void JniVideoPlay(int windowId) {
        Window w = WINDOWS.get(windowId);
        if (w == null) {
            return;
        }
        Cameras.Camera c = cameraOf(w);
        if (c == null) {
            w.playing = false;
            send(w, SystemConstants.CONNVIDEOFAILED, windowId);
            return;
        }
        w.playing = true;
        if (w.kind == SystemConstants.RECODESTREAMTYPE && !w.records.isEmpty()) {
            // playback starts at the first recording of the day asked for
            w.second = w.records.get(0)[0];
        }
        showPicture(w, c);
        send(w, SystemConstants.CONNDEVICESUCC, null);
        send(w, SystemConstants.DECODESUCCESS, windowId);
        StreamData data = new StreamData();
        data.setPlayerId(windowId);
        data.setStreamData(w.stream == 1 ? 2048 : w.stream == 3 ? 256 : 512);
        send(w, SystemConstants.STREAMDATA, data);
    }

    public static synchronized void JniCloseVideoPlayer(int windowId, int channel) {
        Window w = WINDOWS.remove(windowId);
        if (w != null) {
            finishRecord(w);
        }
    }

    public static synchronized void JniPausePlayer(int windowId) {
        Window w = WINDOWS.get(windowId);
        if (w != null) {
            w.playing = false;
        }
    }

    public static synchronized void JniResumePlayer(int windowId) {
        Window w = WINDOWS.get(windowId);
        if (w != null && cameraOf(w) != null) {
            w.playing = true;
        }
    }

    public static void JniPauseRTSPPlayer(int windowId) {
        JniPausePlayer(windowId);
    }

    public static void JniResumeRTSPPlayer(int windowId) {
        JniResumePlayer(windowId);
    }

    /** Stream 1 main, 2 sub, 3 fluent: 1922 when the window plays, 1924 otherwise. */
    public static synchronized void JniVideoPlayerChangeStream(int windowId, int stream) {
        Window w = WINDOWS.get(windowId);
        if (w == null) {
            return;
        }
        if (w.playing) {
            w.stream = stream;
            send(w, SystemConstants.CHANGESTREAMSUCC, windowId);
        } else {
            send(w, SystemConstants.CHANGESTREAMFAILED, windowId);
        }
    }

    /** NVR local multi-screen: the device composes the picture of these channels. */
    public static synchronized void JniChangeChannShow(int windowId, int windows, int firstChannel) {
        Window w = WINDOWS.get(windowId);
        Cameras.Camera c = w == null ? null : cameraOf(w);
        if (c != null) {
            w.splitWindows = windows;
            w.splitFirst = firstChannel;
            showPicture(w, c);
        }
    }

    /** PTZ command 1-24 (odd start, even stop); kept on the camera as its last PTZ action. */
    public static synchronized void JniPTZAction(int windowId, int channel, int cmd) {
        Window w = WINDOWS.get(windowId);
        Cameras.Camera c = w == null ? null : cameraOf(w);
        if (c != null) {
            try {
                c.params.put("ptz", cmd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Redraws the window; a pending snapshot (cutPage) or record thumbnail (thubmills) is taken. */
    public static void drawFrame(GLPlayView view) {
        if (view == null) {
            return;
        }
        view.postInvalidate();
        Window w = null;
        synchronized (NativeMediaPlayer.class) {
            for (Window x : WINDOWS.values()) {
                if (x.view == view) {
                    w = x;
                }
            }
        }
        SysApplication app = SystemConstants.application;
        if (w == null || app == null) {
            return;
        }
        Object cutWin = app.getBusinessDate("cutWin");
        if (cutWin != null && !cutWin.equals(w.id)) {
            return;
        }
        String imageDir = Environment.getExternalStorageDirectory().getPath() + "/p2p/image/";
        if (Boolean.TRUE.equals(app.getBusinessDate("thubmills"))) {
            app.saveBusinessDate("thubmills", false);
            String name = String.valueOf(app.getBusinessDate("thumbName"));
            if (w.playing && JniCaptureFrame(w.deviceId, w.channel, imageDir + name + ".jpeg") == 0) {
                send(w, SystemConstants.THUMBSUCCESS, newImageInfo(name, "video", w.deviceId));
            }
        } else if (Boolean.TRUE.equals(app.getBusinessDate("cutPage"))) {
            app.saveBusinessDate("cutPage", false);
            String name = "img_" + timeName(Calendar.getInstance());
            if (w.playing && JniCaptureFrame(w.deviceId, w.channel, imageDir + name + ".jpeg") == 0) {
                send(w, SystemConstants.CUTSUCCESS, newImageInfo(name, "img", w.deviceId));
            } else {
                send(w, SystemConstants.CUTFAILED, null);
            }
        }
    }

    /** Raw stream recording of a playing window into path (.h264/.hevc). */
    public static synchronized void JniVideoPlayerStartRecord(int windowId, String path) {
        Window w = WINDOWS.get(windowId);
        if (w == null || !w.playing || path == null) {
            return;
        }
        finishRecord(w);
        if (writeBytes(path, streamHeader(w.deviceId, w.channel), false)) {
            w.recordPath = path;
        }
    }

    public static synchronized void JniVideoPlayerStopRecord(int windowId) {
        Window w = WINDOWS.get(windowId);
        if (w != null) {
            finishRecord(w);
        }
    }

    /** Converts a raw recording to mp4: 0 on success, -1 when the raw file is missing or empty. */
    public static int JniToMp4File(String in, String out, int windowId) {
        File src = new File(in);
        if (!src.isFile() || src.length() == 0) {
            return -1;
        }
        File dst = new File(out);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            os.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
                    'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Stream capability: 0 one stream, 1 two, 2 three; -1 when the device does not answer. */
    public static synchronized int JniGetdevieInfo(String deviceId, String deviceIp) {
        Cameras.Camera c = Cameras.get(deviceId);
        if (c == null || !c.online) {
            return -1;
        }
        JSONArray streams = ensureParams(c).optJSONArray("stream");
        return streams == null ? 0 : Math.max(0, Math.min(2, streams.length() - 1));
    }

    // ---------------------------------------------------------------- playback (older screens)

    /** Asks the window's device for the records between two times: 2759 + 2762, 2760 none, 2761 error. */
    public static synchronized void JniGetPlayBackData(int windowId, int channel, int type,
                                                       int y1, int m1, int d1, int h1, int mi1, int s1,
                                                       int y2, int m2, int d2, int h2, int mi2, int s2, int flag) {
        Window w = WINDOWS.get(windowId);
        if (w == null) {
            return;
        }
        Cameras.Camera c = cameraOf(w);
        if (c == null) {
            send(w, SystemConstants.GETRECODINFOERROR, null);
            return;
        }
        w.year = y1;
        w.month = m1;
        w.day = d1;
        w.records = new ArrayList<>();
        int from = h1 * 3600 + mi1 * 60 + s1;
        int to = h2 * 3600 + mi2 * 60 + s2;
        for (int[] r : recordsOf(c, channel, y1 + "-" + two(m1) + "-" + two(d1))) {
            if (r[1] > from && r[0] < to) {
                w.records.add(r);
            }
        }
        if (w.records.isEmpty()) {
            send(w, SystemConstants.NORECORDINFO, null);
            return;
        }
        send(w, SystemConstants.GETRECORDTIME, null);
        send(w, SystemConstants.PLAYRECORDSTREAM, null);
    }

    public static synchronized RecodMsgList[] JniGetRecodMsg(int windowId) {
        Window w = WINDOWS.get(windowId);
        if (w == null) {
            return new RecodMsgList[0];
        }
        RecodMsgList[] list = new RecodMsgList[w.records.size()];
        for (int i = 0; i < list.length; i++) {
            int[] r = w.records.get(i);
            list[i] = new RecodMsgList(w.year, w.month, w.day, r[0] / 3600, r[0] / 60 % 60, r[0] % 60,
                    w.day, r[1] / 3600, r[1] / 60 % 60, r[1] % 60);
        }
        return list;
    }

    /** Seeks the window's playback (1-based month); the window keeps playing. */
    public static synchronized void JniRecordSelectPlay(int year, int month, int day, int hour, int minute,
                                                        int second, int windowId) {
        Window w = WINDOWS.get(windowId);
        if (w != null) {
            w.year = year;
            w.month = month;
            w.day = day;
            w.second = hour * 3600 + minute * 60 + second;
            Cameras.Camera c = cameraOf(w);
            if (c != null) {
                showPicture(w, c);
            }
        }
    }

    // ---------------------------------------------------------------- sessions, LAN search, Wi-Fi

    /** No session is cached by the stand-in: every request checks the account again. */
    public static void JniDeleteDevSession(String deviceId) {
    }

    public static void JniDeleteDevLocalSession(String ipPort) {
    }

    public static synchronized void JniDeleteAllLocalDevices() {
        LOCAL_DEVICES.clear();
    }

    /**
     * The devices found on the LAN, as {"devices":[{"device_id","device_type" (model, "IPC_1" or
     * "NVR_<channels>"),"device_ip","device_port","channel_sum"}]} (the keys LocalDevice.parse
     * reads). An empty list starts a new search, which finds every camera on the LAN.
     */
    public static synchronized String JniGetLocalDevices() {
        if (LOCAL_DEVICES.isEmpty()) {
            for (Cameras.Camera c : Cameras.all()) {
                if (c.onLan) {
                    LOCAL_DEVICES.add(c);
                }
            }
        }
        JSONArray array = new JSONArray();
        try {
            for (Cameras.Camera c : LOCAL_DEVICES) {
                JSONObject d = new JSONObject();
                d.put("device_id", c.serial);
                d.put("device_type", "nvr".equals(c.type) ? "NVR_" + c.channels : "IPC_1");
                d.put("device_ip", c.ip);
                d.put("device_port", c.port);
                d.put("channel_sum", c.channels);
                array.put(d);
            }
            return new JSONObject().put("devices", array).toString();
        } catch (JSONException e) {
            return "{\"devices\":[]}";
        }
    }

    /** RTSP/private LAN search of the older screens: every camera on the LAN. */
    public static synchronized DeviceList[] JniGetDeviceLists() {
        List<DeviceList> list = new ArrayList<>();
        for (Cameras.Camera c : Cameras.all()) {
            if (c.onLan) {
                list.add(new DeviceList(c.name, "nvr".equals(c.type) ? "3" : "1", c.ip, 554, c.port,
                        c.user, c.password, "nvr".equals(c.type) ? c.channels : 0));
            }
        }
        return list.toArray(new DeviceList[0]);
    }

    public static synchronized void JniWifiLinkSendOpen(String ssid, String password, String encodeType) {
        linkSsid = ssid;
        linkPassword = password;
        linkEncode = encodeType;
    }

    /** Broadcasts the Wi-Fi settings: cameras not yet on the LAN join it and can be found. */
    public static synchronized void JniWifiLinkSendStart() {
        if (linkSsid == null) {
            return;
        }
        for (Cameras.Camera c : Cameras.all()) {
            if (!c.onLan) {
                c.onLan = true;
                putWifi(c, linkSsid, linkPassword, linkEncode);
                LOCAL_DEVICES.add(c);
            }
        }
    }

    /** Stops broadcasting; the settings stay until JniWifiLinkSendClose. */
    public static void JniWifiLinkSendStop() {
    }

    public static synchronized void JniWifiLinkSendClose() {
        linkSsid = null;
        linkPassword = null;
        linkEncode = null;
    }

    // ---------------------------------------------------------------- player SDK (newer screens)

    /**
     * Logs in to the platform (relay) server of the player SDK: 0 when an address and a port are
     * known, -1 otherwise. The stand-in reaches no server.
     */
    public static int JniPlatformLogin(String server, int port, int noSslPort, String userName) {
        return !TextUtils.isEmpty(server) && (port > 0 || noSslPort > 0) ? 0 : -1;
    }

    /** The moves cmd_ptz_control takes. */
    private static final List<String> PTZ = java.util.Arrays.asList("left", "right", "up", "down");

    /**
     * One JSON request to a device, through the platform (local false) or over the LAN / the
     * device's access point (local true). The device is found by id, else by "dev_local_ip", by
     * the host of "url" (direct devices) or by "device_name" (demo devices). Answer: JSON text with
     * "code" (0 done, -1 device not reachable, 402 wrong local account, 10004 unknown request) and
     * the device's data:
     * cmd_get_param / cmd_set_param: the device parameters (DeviceNativeInfo keys), or with
     * "cmd_type":"channel_info" on an NVR the channel's parameters (NvrChannelInfo keys);
     * cmd_get_stream_info: "stream"; cmd_play_live_video: "device_id", "channel", "stream_type";
     * cmd_search_record: "records":[{"start","end","type"}] (ms) of the day of "time" (ms);
     * cmd_ptz_control: "direction" left / right / up / down is kept in the camera's ptz list;
     * cmd_talk_start / cmd_talk_stop: the camera's talking turns on / off.
     */
    public static synchronized String JniDeviceRequest(String deviceId, String json, boolean local) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject req = new JSONObject(json);
            Cameras.Camera c = findCamera(deviceId, req);
            if (c == null || (local ? !c.onLan : !c.online)) {
                return answer.put("code", -1).toString();
            }
            String user = req.optString("dev_username", null);
            String pwd = req.optString("dev_passwd", null);
            String url = req.optString("url", "");
            if (user == null && url.contains("@")) {
                String info = URI.create(url).getUserInfo();
                if (info != null) {
                    user = info.split(":", 2)[0];
                    pwd = info.contains(":") ? info.split(":", 2)[1] : "";
                }
            }
            if (user != null && (!user.equals(c.user) || !String.valueOf(pwd).equals(c.password))) {
                return answer.put("code", 402).toString();
            }
            JSONObject params = ensureParams(c);
            String cmd = req.optString("cmd");
            boolean channelInfo = "channel_info".equals(req.optString("cmd_type")) && "nvr".equals(c.type);
            int channel = req.optInt("channel", req.optInt("channel_id", 0));
            if ("cmd_get_param".equals(cmd) || "cmd_set_param".equals(cmd)) {
                JSONObject target = channelInfo ? channelParams(c, channel) : params;
                boolean restart = false;
                if ("cmd_set_param".equals(cmd)) {
                    restart = applySet(c, target, req);
                }
                answer = new JSONObject(target.toString());
                answer.put("re_start", restart);
            } else if ("cmd_get_stream_info".equals(cmd)) {
                answer.put("stream", params.optJSONArray("stream"));
            } else if ("cmd_play_live_video".equals(cmd)) {
                answer.put("device_id", c.serial);
                answer.put("channel", channel);
                answer.put("stream_type", req.opt("stream_type"));
            } else if ("cmd_search_record".equals(cmd)) {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(req.optLong("time", System.currentTimeMillis()));
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                JSONArray records = new JSONArray();
                String date = day.get(Calendar.YEAR) + "-" + two(day.get(Calendar.MONTH) + 1) + "-"
                        + two(day.get(Calendar.DATE));
                for (int[] r : recordsOf(c, channel, date)) {
                    records.put(new JSONObject().put("start", day.getTimeInMillis() + r[0] * 1000L)
                            .put("end", day.getTimeInMillis() + r[1] * 1000L).put("type", r[2]));
                }
                answer.put("records", records);
            } else if ("cmd_ptz_control".equals(cmd) && PTZ.contains(req.optString("direction"))) {
                c.ptz.add(req.optString("direction"));
            } else if ("cmd_talk_start".equals(cmd) || "cmd_talk_stop".equals(cmd)) {
                c.talking = "cmd_talk_start".equals(cmd);
            } else {
                return answer.put("code", 10004).toString();
            }
            return answer.put("code", 0).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{\"code\":10004}";
        }
    }

    /** Writes the current frame of a device channel as a JPEG: 0, or -1 when it cannot be written. */
    public static int JniCaptureFrame(String deviceId, int channel, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.DKGRAY);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(10);
            canvas.drawText(deviceId + " " + channel, 2, 20, paint);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.flush();
            return file.length() > 0 ? 0 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Writes a recorded clip of a device channel (mp4) of the given length: 0 or -1. */
    public static int JniWriteRecord(String deviceId, int channel, String path, long millis) {
        String tmp = path + ".raw";
        byte[] head = streamHeader(deviceId, channel);
        byte[] body = new byte[(int) Math.min(64 * 1024, 16 + millis / 10)];
        if (!writeBytes(tmp, head, false) || !writeBytes(tmp, body, true)) {
            return -1;
        }
        int r = JniToMp4File(tmp, path, 0);
        new File(tmp).delete();
        return r;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * What the decoded picture shows, as the view's description: the camera and the 1-based
     * channel, and for playback the date and time on the recording.
     */
    private static void showPicture(Window w, Cameras.Camera c) {
        if (w.view == null) {
            return;
        }
        String text = c.serial + " ch" + (w.channel + 1);
        if (w.splitWindows == 1) {
            text = c.serial + " ch" + (w.splitFirst + 1);
        } else if (w.splitWindows > 1) {
            text = c.serial + " ch" + (w.splitFirst + 1) + "-"
                    + Math.min(w.splitFirst + w.splitWindows, Math.max(1, c.channels));
        }
        if (w.kind == SystemConstants.RECODESTREAMTYPE) {
            text += " " + w.year + "-" + two(w.month) + "-" + two(w.day) + " " + two(w.second / 3600) + ":"
                    + two(w.second / 60 % 60) + ":" + two(w.second % 60);
        }
        w.view.setContentDescription(text);
    }

    private static void send(Window w, int what, Object obj) {
        if (w.handler != null) {
            w.handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    private static void finishRecord(Window w) {
        if (w.recordPath != null) {
            writeBytes(w.recordPath, new byte[1024], true);
            w.recordPath = null;
        }
    }

    private static byte[] streamHeader(String deviceId, int channel) {
        return ("\0\0\0\1" + "stand-in stream " + deviceId + " ch" + channel + "\n").getBytes();
    }

    private static boolean writeBytes(String path, byte[] data, boolean append) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file, append)) {
            os.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String two(int v) {
        return v >= 10 ? String.valueOf(v) : "0" + v;
    }

    /** Same form as the older screens' getCurrentTime: yyyy-MM-dd!HH,mm,ss. */
    private static String timeName(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DATE))
                + "!" + two(c.get(Calendar.HOUR_OF_DAY)) + "," + two(c.get(Calendar.MINUTE)) + ","
                + two(c.get(Calendar.SECOND));
    }

    private static ImageInfo newImageInfo(String time, String tag, String deviceId) {
        ImageInfo info = new ImageInfo();
        info.setTime(time);
        info.setTag(tag);
        info.setdId(deviceId);
        return info;
    }

    /** The camera a window plays: P2P by device id (online), direct ones by address (on the LAN). */
    private static Cameras.Camera cameraOf(Window w) {
        if (p2pState != 0 && w.mode == SystemConstants.P2P_DATA_MODE) {
            return null;
        }
        if (w.mode == SystemConstants.P2P_DATA_MODE) {
            Cameras.Camera c = Cameras.get(w.deviceId);
            return c != null && c.online ? c : null;
        }
        JSONObject req = new JSONObject();
        try {
            req.put("url", w.url);
            if (w.mode == SystemConstants.PRIVATE_DATA_MODE) {
                req.put("dev_local_ip", w.server);
                req.put("dev_username", w.user);
                req.put("dev_passwd", w.pwd);
            }
        } catch (JSONException e) {
            return null;
        }
        try {
            JSONObject answer = new JSONObject(JniDeviceRequest("", req.put("cmd", "cmd_play_live_video").toString(), true));
            return answer.optInt("code") == 0 ? Cameras.get(answer.optString("device_id")) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static Cameras.Camera findCamera(String deviceId, JSONObject req) {
        Cameras.Camera c = Cameras.get(deviceId);
        String ip = req.optString("dev_local_ip", "");
        String url = req.optString("url", "");
        if (TextUtils.isEmpty(ip) && url.contains("://")) {
            try {
                ip = URI.create(url).getHost();
            } catch (Exception e) {
                ip = "";
            }
        }
        String name = req.optString("device_name", "");
        for (Cameras.Camera x : Cameras.all()) {
            if (c == null && !TextUtils.isEmpty(ip) && ip.equals(x.ip)) {
                c = x;
            }
            if (c == null && !TextUtils.isEmpty(name) && name.equals(x.name)) {
                c = x;
            }
        }
        return c;
    }

    private static void putWifi(Cameras.Camera c, String ssid, String password, String encodeType) {
        try {
            c.params.put("staWifiInfo", new JSONObject().put("ssid", ssid).put("password", password)
                    .put("encodeType", encodeType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Record segments of a day (yyyy-MM-dd) {startSec, endSecOfDay, type}: the camera's "records"
     * (an entry with a "date" only on that day), else three.
     */
    private static List<int[]> recordsOf(Cameras.Camera c, int channel, String date) {
        List<int[]> list = new ArrayList<>();
        JSONArray records = c.params.optJSONArray("records");
        if (records != null) {
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.optJSONObject(i);
                if (r != null && (!r.has("date") || r.optString("date").equals(date))) {
                    list.add(new int[]{seconds(r.optString("start")), seconds(r.optString("end")), r.optInt("type")});
                }
            }
            return list;
        }
        list.add(new int[]{8 * 3600, 9 * 3600 + 30 * 60, 0});
        list.add(new int[]{12 * 3600, 12 * 3600 + 45 * 60, 1});
        list.add(new int[]{20 * 3600, 21 * 3600 + 15 * 60, 0});
        return list;
    }

    private static int seconds(String hms) {
        String[] p = hms.split(":");
        int s = 0;
        for (int i = 0; i < 3; i++) {
            s = s * 60 + (i < p.length ? Integer.parseInt(p[i].trim()) : 0);
        }
        return s;
    }

    // ---------------------------------------------------------------- device parameters

    private static JSONArray week(String startKey, String endKey) throws JSONException {
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            days.put(new JSONObject().put("time", new JSONArray()
                    .put(new JSONObject().put(startKey, "00:00").put(endKey, "23:59"))));
        }
        return days;
    }

    private static JSONObject stream(int rate, int total, String... resolutions) throws JSONException {
        JSONArray res = new JSONArray();
        for (String r : resolutions) {
            res.put(r);
        }
        return new JSONObject().put("frame_rate", new JSONObject().put("now_rate", rate).put("totle_rate", total))
                .put("now_resolution", 0).put("quality", 0).put("resolution", res);
    }

    /** Factory parameters shared by an IPC and an NVR channel. */
    private static void factoryVideo(JSONObject p) throws JSONException {
        p.put("stream", new JSONArray()
                .put(stream(25, 25, "2560*1440", "1920*1080", "1280*720"))
                .put(stream(15, 25, "704*576", "640*480", "352*288"))
                .put(stream(10, 25, "352*288", "320*240")));
        p.put("enable", new JSONObject().put("exist_code_type", new JSONArray().put("H.264").put("H.265"))
                .put("now_code_type", 0).put("isopen", false).put("issupport", true));
        p.put("motdata", week("motst", "motet"));
        p.put("smartdata", week("smartst", "smartet"));
    }

    private static JSONObject factoryParams(Cameras.Camera c) throws JSONException {
        JSONObject p = new JSONObject();
        p.put("support_mot_det_on", true);
        p.put("mot_det_on", false);
        p.put("push_image", false);
        factoryVideo(p);
        if ("nvr".equals(c.type)) {
            JSONArray on = new JSONArray();
            JSONArray channels = new JSONArray();
            for (int i = 0; i < Math.max(1, c.channels); i++) {
                on.put(false);
                JSONObject ch = new JSONObject();
                ch.put("channel_link_status", 1).put("channel_type", 0).put("code_type", 0)
                        .put("motswitch", false).put("smartswitch", false);
                factoryVideo(ch);
                channels.put(ch);
            }
            p.put("issmart", true);
            p.put("mot_nvr_det_on", on);
            p.put("channels", channels);
            // capacities in MB (as the disk list prints them): a 1 TB disk, half free
            p.put("diskinfo", new JSONArray().put(new JSONObject().put("disk_port", 1)
                    .put("disk_total_cap", 953869L).put("disk_avl_cap", 476934L)));
        } else {
            p.put("issmart", false);
            p.put("tf_card_total_cap", 32);
            p.put("tf_card_avl_cap", 20);
        }
        return p;
    }

    /** The camera's params, filled with factory values on first use (tests may preset them). */
    private static JSONObject ensureParams(Cameras.Camera c) {
        try {
            if (!c.params.has("stream")) {
                JSONObject f = factoryParams(c);
                for (Iterator<String> it = f.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!c.params.has(k)) {
                        c.params.put(k, f.get(k));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return c.params;
    }

    private static JSONObject channelParams(Cameras.Camera c, int channel) throws JSONException {
        JSONArray channels = ensureParams(c).optJSONArray("channels");
        JSONObject ch = channels == null ? null : channels.optJSONObject(channel);
        if (ch == null) {
            // a channel outside the NVR's range is reported as not linked
            ch = new JSONObject().put("channel_link_status", 0);
        }
        return ch;
    }

    /** Applies one cmd_set_param to the target params; true when the device restarts. */
    private static boolean applySet(Cameras.Camera c, JSONObject p, JSONObject req) throws JSONException {
        boolean restart = req.optBoolean("restart") || req.optBoolean("factory_reset");
        if (req.optBoolean("factory_reset")) {
            JSONObject f = factoryParams(c);
            for (Iterator<String> it = f.keys(); it.hasNext(); ) {
                String k = it.next();
                c.params.put(k, f.get(k));
            }
            return true;
        }
        Object mot = req.opt("motDetOn");
        if (mot instanceof JSONArray) {
            p.put("mot_nvr_det_on", mot);
        } else if (mot instanceof Boolean) {
            p.put("mot_det_on", mot);
            JSONArray on = p.optJSONArray("mot_nvr_det_on");
            if (on != null) {
                for (int i = 0; i < on.length(); i++) {
                    on.put(i, mot);
                }
            }
        }
        if (req.has("push_image")) {
            p.put("push_image", req.optBoolean("push_image"));
        }
        if (req.has("motswitch")) {
            p.put("motswitch", req.optBoolean("motswitch"));
        }
        if (req.has("smartswitch")) {
            p.put("smartswitch", req.optBoolean("smartswitch"));
        }
        if (req.optBoolean("tfCardFormat")) {
            p.put("tf_card_avl_cap", p.optInt("tf_card_total_cap"));
        }
        if (req.has("DiskPort")) {
            // the disks are the recorder's, also when the request names a channel
            JSONArray disks = c.params.optJSONArray("diskinfo");
            for (int i = 0; disks != null && i < disks.length(); i++) {
                JSONObject d = disks.getJSONObject(i);
                if (d.optInt("disk_port") == req.optInt("DiskPort")) {
                    d.put("disk_avl_cap", d.optLong("disk_total_cap"));
                }
            }
        }
        JSONArray time = req.optJSONArray("time");
        if (time != null && req.has("week_day")) {
            JSONObject first = time.optJSONObject(0);
            boolean smart = first != null && first.has("smartst");
            JSONArray slots = new JSONArray();
            for (int i = 0; i < time.length(); i++) {
                JSONObject t = new JSONObject(time.getJSONObject(i).toString());
                for (String key : new String[]{"motet", "smartet"}) {
                    // the screens send a whole day's end as 24:00; the device keeps 23:59
                    if ("24:00".equals(t.optString(key))) {
                        t.put(key, "23:59");
                    }
                }
                slots.put(t);
            }
            JSONArray days = p.optJSONArray(smart ? "smartdata" : "motdata");
            int day = req.optInt("week_day");
            if (days != null && day >= 0 && day < days.length()) {
                days.getJSONObject(day).put("time", slots);
            }
        }
        JSONObject enable = p.optJSONObject("enable");
        if (enable != null && req.has("isopen")) {
            enable.put("isopen", req.optBoolean("isopen"));
        }
        if (enable != null && req.has("now_code_type")) {
            enable.put("now_code_type", req.optInt("now_code_type"));
        }
        JSONArray streams = p.optJSONArray("stream");
        JSONObject s = streams == null || !req.has("stream") ? null : streams.optJSONObject(req.optInt("stream"));
        if (s != null) {
            if (req.has("now_rate")) {
                s.getJSONObject("frame_rate").put("now_rate", req.optInt("now_rate"));
            }
            if (req.has("now_resolution")) {
                s.put("now_resolution", req.optInt("now_resolution"));
            }
            if (req.has("quality")) {
                s.put("quality", req.optInt("quality"));
            }
        }
        JSONObject wifi = req.optJSONObject("staWifiInfo");
        if (wifi != null) {
            putWifi(c, wifi.optString("ssid"), wifi.optString("password"), wifi.optString("encodeType"));
        }
        return restart;
    }
}
