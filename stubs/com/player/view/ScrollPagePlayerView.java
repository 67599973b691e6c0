// Stand-in for the player SDK's paged multi-window view (live preview and playback): a grid of
// span x span windows per page over the given devices. It is the playback view when its id is
// back_screen_layout (or its android:tag is "playback"), the live view otherwise. Its favourites
// button adds or removes the chosen window's channel on the cloud platform (HttpHelper). In PTZ mode
// a swipe steers the chosen window's camera (a device request) instead of paging.
package com.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.player.action.Player;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class ScrollPagePlayerView extends PlayerView {

    private int span = 2;
    private int lastSpan = 2;
    private int page = 0;
    private int modes = 0;
    private boolean add2Play = false;
    private Boolean playbackView;

    public ScrollPagePlayerView(Context context) {
        super(context);
    }

    public ScrollPagePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isPlaybackView() {
        if (playbackView == null) {
            String name = "";
            try {
                name = getId() == NO_ID ? "" : getResources().getResourceEntryName(getId());
            } catch (Exception e) {
                name = "";
            }
            playbackView = "back_screen_layout".equals(name) || "playback".equals(getTag());
        }
        return playbackView;
    }

    @Override
    protected int columns() {
        return span;
    }

    @Override
    protected int firstShown() {
        return page * span * span;
    }

    private int pages() {
        return Math.max(1, (players.size() + span * span - 1) / (span * span));
    }

    /** Grid side 1-4. The chosen window stays on the shown page. */
    public void setScreenNumber(int number) {
        if (number < 1 || number == span) {
            return;
        }
        lastSpan = span;
        span = number;
        page = Math.max(0, chosen) / (span * span);
        playShown();
        reportChosen();
        reportPages();
        invalidate();
    }

    public int getSpanSize() {
        return span;
    }

    /** Switches between one window and four. */
    public void oneFourScreen() {
        setScreenNumber(span == 1 ? 2 : 1);
    }

    public void addMode(int mode) {
        modes |= mode;
    }

    /** A tap on an idle window then replays it through PageListener.addClick. */
    public void add2Play() {
        add2Play = true;
    }

    public Player getChoosePlayer() {
        return choose();
    }

    /** Playback: every window moves to the given time. */
    public void changePlaybackTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        for (Player p : players) {
            if (p.getState() != Player.STATE_NONE) {
                p.skipBackplay(c);
            }
        }
    }

    /** Closes every window of the page, or reconnects them when none plays. */
    public void allPlayClose() {
        boolean any = false;
        for (Player p : players) {
            any |= !checkDefault(p.getState());
        }
        if (any) {
            closeAll();
        } else {
            playAll();
        }
    }

    /**
     * Adds the chosen window's channel to the account's favourites on the platform, or removes it
     * when it is one; the button changes only when the platform agreed (code 0).
     */
    public void chooseFavoritesAction() {
        final Player p = choose();
        if (p == null || p.getDevice() == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean remove = p.favorite;
                if (sendFavorite(p, remove)) {
                    p.favorite = !remove;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            reportChosen();
                        }
                    });
                }
            }
        }, "favorite-" + p.getDevice().getEqupId()).start();
    }

    /** "device/favorite/add" {device_id, channel_id (1-based), name} or "device/favorite/delete"; true on code 0. */
    private static boolean sendFavorite(Player p, boolean remove) {
        EqupInfo d = p.getDevice();
        try {
            JSONObject body = new JSONObject();
            body.put("device_id", d.getEqupId());
            body.put("channel_id", p.channel() + 1);
            if (!remove) {
                String name = d.getChannelName();
                body.put("name", name == null || name.isEmpty() ? d.getDeviceName() : name);
            }
            JSONObject reply = HttpHelper.getInstance()
                    .post(remove ? "device/favorite/delete" : "device/favorite/add", body);
            return reply.optInt("code", -1) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** PTZ mode of the chosen window on or off: while on, a swipe on it steers its camera. */
    public void ptzAction() {
        Player p = choose();
        if (p != null) {
            p.ptz = !p.ptz;
            invalidate();
        }
    }

    /**
     * In PTZ mode a swipe moves the chosen window's camera the way the finger went:
     * "cmd_ptz_control" {"direction": left / right / up / down} to the device.
     */
    @Override
    protected boolean steer(float vx, float vy) {
        final Player p = choose();
        if (p == null || !p.ptz || p.getDevice() == null) {
            return false;
        }
        final String direction = Math.abs(vx) > Math.abs(vy) ? (vx < 0 ? "left" : "right") : (vy < 0 ? "up" : "down");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    p.deviceRequest("cmd_ptz_control", new JSONObject().put("direction", direction));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "ptz-" + p.getDevice().getEqupId()).start();
        return true;
    }

    @Override
    public void clear() {
        page = 0;
        super.clear();
    }

    @Override
    protected void tap(int cell) {
        int index = firstShown() + cell;
        if (add2Play && index < players.size() && checkDefault(players.get(index).getState()) && listener != null) {
            chosen = index;
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.addClick();
                }
            });
            return;
        }
        super.tap(cell);
    }

    @Override
    protected void doubleTap(int cell) {
        super.tap(cell);
        final int next = span == 1 ? Math.max(2, lastSpan) : 1;
        setScreenNumber(next);
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.playScreenSize(next);
                }
            });
        }
    }

    @Override
    protected void fling(boolean next) {
        int to = page + (next ? 1 : -1);
        if (to < 0 || to >= pages()) {
            return;
        }
        page = to;
        chosen = firstShown();
        playShown();
        reportChosen();
        reportPages();
        invalidate();
    }

    @Override
    protected void reportPages() {
        if (listener == null) {
            return;
        }
        final int current = page + 1;
        final int max = pages();
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.playNum(current, max);
            }
        });
    }
}
