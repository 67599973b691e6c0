package com.xc.hdscreen.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.gzch.lsplat.work.utils.TrafficLimitValue;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bound by every screen (BaseActivity). Counts viewing time and mobile data once a minute and
 * posts NotifyTips countdowns to the player fragments:
 * <ul>
 * <li>821: after VIEW_MINUTES of viewing without a touch, the minutes left before playback stops
 * (COUNTDOWN_MINUTES down to 0);</li>
 * <li>448: once the app's mobile data since the last reset passes the limit chosen in the
 * settings (TrafficLimitValue), the data used and the minutes left.</li>
 * </ul>
 * A value of 0 means the time is up and the fragments close the streams.
 */
public class SystemEventService extends Service {

    public static final int CMD_TIME_TIPS = 821;
    public static final int CMD_FLOW_TIPS = 448;

    private static final long TICK_MS = 60 * 1000L;
    /** Minutes of viewing without a touch before the time countdown starts. */
    private static final int VIEW_MINUTES = 25;
    /** Minutes from the first tip to the end of playback. */
    private static final int COUNTDOWN_MINUTES = 5;

    private static final Pattern SIZE = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([KMGT]?)");

    private final SystemEventBinder binder = new SystemEventBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Viewing time is counted while true. */
    private boolean timeCompute = false;
    private int viewMinutes = 0;

    /** Traffic tips are given while true (the user did not turn them off from a tip). */
    private boolean needTipsFlow = true;
    /** App traffic counter when mobile data counting (re)started. */
    private long flowBase;
    /** Minutes left of the running traffic countdown, -1 when none runs. */
    private int flowLeft = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            checkTime();
            checkFlow();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public class SystemEventBinder extends Binder {
        public SystemEventService getService() {
            return SystemEventService.this;
        }
    }

    /**
     * Event posted on EventBus for the player fragments.
     */
    public static class NotifyTips {
        private final int cmd;
        private final int value;
        private final long flow;

        public NotifyTips(int cmd, int value, long flow) {
            this.cmd = cmd;
            this.value = value;
            this.flow = flow;
        }

        /** 821 viewing time, 448 mobile data. */
        public int getCmd() {
            return cmd;
        }

        /** Minutes left before playback stops; 0 when the time is up. */
        public int getValue() {
            return value;
        }

        /** Mobile data used, in bytes (448 only). */
        public long getFlow() {
            return flow;
        }

        @Override
        public String toString() {
            return "NotifyTips{cmd=" + cmd + ", value=" + value + ", flow=" + flow + "}";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        flowBase = appBytes();
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * true starts counting viewing time (a running count goes on); false stops it and starts the
     * next count from zero. Every touch on a screen sends false.
     */
    public void setTimeCompute(boolean compute) {
        if (!compute) {
            viewMinutes = 0;
        }
        timeCompute = compute;
    }

    /**
     * false turns traffic tips off; true turns them on again. Both stop a running countdown and
     * count mobile data from now.
     */
    public void setNeedTipsFlow(boolean need) {
        needTipsFlow = need;
        flowLeft = -1;
        flowBase = appBytes();
    }

    private void checkTime() {
        if (!timeCompute) {
            return;
        }
        viewMinutes++;
        if (viewMinutes < VIEW_MINUTES) {
            return;
        }
        int left = VIEW_MINUTES + COUNTDOWN_MINUTES - viewMinutes;
        if (left <= 0) {
            left = 0;
            setTimeCompute(false);
        }
        EventBus.getDefault().post(new NotifyTips(CMD_TIME_TIPS, left, 0));
    }

    private void checkFlow() {
        if (!isMobileNetwork()) {
            // Only mobile data is counted.
            flowLeft = -1;
            flowBase = appBytes();
            return;
        }
        if (!needTipsFlow || !isFlowTipsOpen()) {
            return;
        }
        long used = appBytes() - flowBase;
        if (flowLeft < 0) {
            long limit = getFlowLimit();
            if (limit <= 0 || used < limit) {
                return;
            }
            flowLeft = COUNTDOWN_MINUTES;
        } else {
            flowLeft--;
        }
        EventBus.getDefault().post(new NotifyTips(CMD_FLOW_TIPS, flowLeft, used));
        if (flowLeft <= 0) {
            // Playback stops now; the next limit counts from here.
            flowLeft = -1;
            flowBase = appBytes();
        }
    }

    /**
     * Same rule as the settings screen: tips are on unless another value than "open_flow_tips" is
     * stored.
     */
    private boolean isFlowTipsOpen() {
        String str = StringCache.getInstance().queryCache("flow_tips_key", "open_flow_tips");
        return TextUtils.isEmpty(str) || "open_flow_tips".equals(str);
    }

    /**
     * The limit is the item chosen in the settings spinner, e.g. "500MB" or "1GB"; an item
     * without a number means no limit (0).
     */
    private long getFlowLimit() {
        try {
            String[] items = getResources().getStringArray(TrafficLimitValue.array_2);
            int position = TrafficLimitValue.getInstance().get();
            if (position < 0 || position >= items.length) {
                return 0;
            }
            Matcher m = SIZE.matcher(items[position].toUpperCase(Locale.ROOT));
            if (!m.find()) {
                return 0;
            }
            double size = Double.parseDouble(m.group(1));
            switch (m.group(2)) {
                case "K":
                    return (long) (size * 1024);
                case "G":
                    return (long) (size * 1024 * 1024 * 1024);
                case "T":
                    return (long) (size * 1024 * 1024 * 1024 * 1024);
                default:
                    // Plain numbers and "M" are megabytes.
                    return (long) (size * 1024 * 1024);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private boolean isMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /** Bytes received and sent by this app; 0 where the counters are not supported. */
    private long appBytes() {
        int uid = Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        return Math.max(rx, 0) + Math.max(tx, 0);
    }
}
