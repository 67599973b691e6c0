// Stand-in for the player SDK's panoramic (fisheye) view: one window over the first device, with the
// de-warp mode kept as a number and two-way talk reported through PageListener.talkStatus.
package com.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.player.action.Player;

public class VRView extends PlayerView {

    private int vrMode = 0;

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

    /** Talk opens only on a playing window. */
    public void openTalk() {
        Player p = choose();
        if (p != null && checkPlaying(p.getState()) && !p.talking) {
            p.talking = true;
            reportChosen();
        }
    }

    public void closeTalk() {
        Player p = choose();
        if (p != null && p.talking) {
            p.talking = false;
            reportChosen();
        }
    }
}
