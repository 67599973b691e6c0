// Stand-in for the player SDK's panoramic (fisheye) view: one window over the first device, with the
// de-warp mode kept as a number and two-way talk started / stopped on the device (a device request)
// and reported through PageListener.talkStatus.
package com.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.player.action.Player;

public class VRView extends PlayerView {

    private int vrMode = 0;
    /** Counts openTalk / closeTalk calls: a start or stop still on its way runs only if no call came after it. */
    private volatile int talkCall = 0;

    public VRView(Context context) {
        super(context);
    }

    public VRView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int columns() {
        return 1;
    }

    @Override
    protected int firstShown() {
        return 0;
    }

    @Override
    protected boolean isPlaybackView() {
        return false;
    }

    @Override
    protected int playMode(Player p) {
        return 3;
    }

    /** De-warp / layout mode of the fisheye picture. */
    public void vrModeSwitch(int mode) {
        vrMode = mode;
        invalidate();
    }

    public int getVrMode() {
        return vrMode;
    }

    /**
     * Talk opens only on a playing window: "cmd_talk_start" to the device, reported as talking
     * (talkStatus) only when the device answered 0.
     */
    public void openTalk() {
        Player p = choose();
        if (p != null && checkPlaying(p.getState())) {
            talk(p, true);
        }
    }

    /** "cmd_talk_stop" to the device when talk is open; then not talking. */
    public void closeTalk() {
        Player p = choose();
        if (p != null) {
            talk(p, false);
        }
    }

    /** Sends the start or stop off the main thread; only the last call made is carried out. */
    private void talk(final Player p, final boolean start) {
        final int my = ++talkCall;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (p) {
                    if (my != talkCall || p.talking == start) {
                        return;
                    }
                    int code = p.deviceRequest(start ? "cmd_talk_start" : "cmd_talk_stop", null).optInt("code", -1);
                    if (code == 0 || !start) {
                        p.talking = start;
                        reportChosen();
                    }
                }
            }
        }, "talk-" + p.getDevice().getEqupId()).start();
    }
}
