// Stand-in for the player SDK's single player window (live or playback of one device channel).
// It asks the native player stand-in to open the stream, sends the window's other device requests
// (PTZ, talk) and keeps the window's state; no video is decoded. After the device refused the local
// account, the next play takes the account the platform keeps now (command 2039).
package com.player.action;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.bean.TVideoFile;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Player {

    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_CLOSED = 4;

    /** Told of every change, on the thread that made it. */
    public interface Callback {
        void changed(Player player);

        /** The device refused the local account (402). */
        void checkError(Player player);
    }

    private final EqupInfo device;
    private final boolean playback;
    private final Callback callback;
    private volatile int state = STATE_NONE;
    private volatile int session = 0;
    /** The last answer was 402 (local account refused). */
    private volatile boolean refused = false;
    public int stream = 1;
    public boolean soundOn = false;
    public boolean favorite = false;
    public boolean ptz = false;
    public boolean talking = false;
    public long recordStart = 0;
    private volatile Calendar position;
    private volatile List<TVideoFile> records = new ArrayList<>();

    public Player(EqupInfo device, boolean playback, Callback callback) {
        this.device = device;
        this.playback = playback;
        this.callback = callback;
    }

    public EqupInfo getDevice() {
        return device;
    }

    public int getState() {
        return state;
    }

    public boolean isPlayback() {
        return playback;
    }

    /** Channel of the device, from 0 (an entry's mode counts from 1; 0 is the whole device). */
    public int channel() {
        return device == null ? 0 : Math.max(0, device.getMode() - 1);
    }

    public Calendar getPosition() {
        return position;
    }

    public List<TVideoFile> getRecords() {
        return records;
    }

    /** Opens the stream on a background thread: LOADING, then PLAYING or ERROR. */
    public void play() {
        if (device == null) {
            return;
        }
        final int my = ++session;
        state = STATE_LOADING;
        callback.changed(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (refused && !device.isDirect() && !device.isLocalePlayer()) {
                    takePlatformAccount();
                }
                JSONObject answer = request(playback ? "cmd_search_record" : "cmd_play_live_video");
                if (my != session) {
                    return;
                }
                int code = answer.optInt("code", -1);
                refused = code == 402;
                if (code == 0 && playback) {
                    readRecords(answer.optJSONArray("records"));
                }
                state = code == 0 ? STATE_PLAYING : STATE_ERROR;
                callback.changed(Player.this);
                if (code == 402) {
                    callback.checkError(Player.this);
                }
            }
        }, "player-" + device.getEqupId()).start();
    }

    public void close() {
        session++;
        if (state != STATE_NONE) {
            state = STATE_CLOSED;
        }
        recordStart = 0;
        talking = false;
        callback.changed(this);
    }

    /** Playback: moves to the given time (a new day loads that day's records). */
    public void skipBackplay(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        Calendar old = position;
        position = (Calendar) calendar.clone();
        boolean sameDay = old != null && old.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && old.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
        if (state == STATE_PLAYING && sameDay) {
            callback.changed(this);
        } else {
            play();
        }
    }

    private void readRecords(JSONArray array) {
        List<TVideoFile> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject r = array.optJSONObject(i);
            if (r == null) {
                continue;
            }
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(r.optLong("start"));
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(r.optLong("end"));
            list.add(new TVideoFile(start, end, r.optInt("type")));
        }
        records = list;
        Calendar pos = position;
        boolean inside = false;
        for (TVideoFile t : list) {
            inside |= pos != null && !pos.before(t.startTime) && pos.before(t.endTime);
        }
        if (!inside && !list.isEmpty()) {
            // no record at the asked time: playback starts with the day's first record
            position = (Calendar) list.get(0).startTime.clone();
        }
    }

    /** Takes the device's local account from its platform record (2039), when the record has one. */
    private void takePlatformAccount() {
        Object reply = BitdogInterface.getInstance().exec(2039, "{\"device_id\":\"" + device.getEqupId() + "\"}", 2).getObj();
        EqupInfo info = reply instanceof JSONObject ? EqupInfo.parse(((JSONObject) reply).optJSONObject("data")) : null;
        if (info != null && !info.getLocalUser().isEmpty()) {
            device.setLocalUser(info.getLocalUser());
            device.setLocalPwd(info.getLocalPwd());
        }
    }

    /**
     * Sends one more request to the window's device, by the same path and account as its stream,
     * with these extra fields: the device's answer ({} when there is none). It blocks.
     */
    public JSONObject deviceRequest(String cmd, JSONObject extra) {
        return request(cmd, extra);
    }

    private JSONObject request(String cmd) {
        return request(cmd, null);
    }

    private JSONObject request(String cmd, JSONObject extra) {
        try {
            JSONObject req = new JSONObject();
            req.put("cmd", cmd);
            req.put("device_id", device.getEqupId());
            req.put("channel", channel());
            req.put("channels", new JSONArray().put(channel()));
            req.put("stream_type", new JSONArray().put(stream));
            if (device.getLocalUser() != null && !device.getLocalUser().isEmpty()) {
                // without a saved local account the platform session opens the stream
                req.put("dev_username", device.getLocalUser());
                req.put("dev_passwd", device.getLocalPwd() == null ? "" : device.getLocalPwd());
            }
            boolean local = device.isDirect() || device.isLocalePlayer();
            if (local) {
                req.put("dev_local_ip", device.getLocaleDeviceIp());
                req.put("dev_local_port", device.getPort());
                if (device.getDeviceConnectServer() != null) {
                    req.put("url", device.getDeviceConnectServer());
                }
            }
            if (playback) {
                req.put("time", position == null ? System.currentTimeMillis() : position.getTimeInMillis());
            }
            JSONArray names = extra == null ? null : extra.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                req.put(names.getString(i), extra.get(names.getString(i)));
            }
            return new JSONObject(NativeMediaPlayer.JniDeviceRequest(device.getEqupId(), req.toString(), local));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
