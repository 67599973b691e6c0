/*
 * Playback screen for one device passed in the arguments under "sn_login_play_device_key". It
 * builds on PlaybackFragment with the favorites view off and the title hidden. An IPC device plays
 * on a single screen with mode 128; any other device becomes one clone per channel with its mode
 * and name set. Play-view setup is posted so it runs on the UI thread after the current layout
 * pass. Time-selection events move the timeline and the playback position, the add button plays
 * all or opens SingDeviceManagerActivity, and a failed device check closes the activity.
 */
package com.xc.hdscreen.ui.fragement;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.EventClientRequestManager;
import com.xc.hdscreen.ui.activity.SingDeviceManagerActivity;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SNPlaybackFragment extends PlaybackFragment {

    private EqupInfo equpInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setNeedFavoritesView(false);
        View ret = init(R.layout.sn_playback_layout);
        hideTitle();
        Bundle arguments = getArguments();
        // The presence check comes before getSerializable, so a missing key leaves equpInfo null
        // and the play view without resources.
        if (arguments != null && arguments.get("sn_login_play_device_key") != null) {
            EqupInfo equpInfo = (EqupInfo) arguments.getSerializable("sn_login_play_device_key");
            this.equpInfo = equpInfo;
            if (equpInfo != null) {
                // For an IPC device the list is filled inside the posted runnable; for others it
                // is filled here, before the post.
                List<EqupInfo> resource = new ArrayList<>();
                if (equpInfo.isIPC()) {
                    if (getScrollPagePlayView() != null) {
                        getScrollPagePlayView().post(new Runnable() {
                            @Override
                            public void run() {
                                getScrollPagePlayView().setScreenNumber(1);
                                singScreen();
                                getScrollPagePlayView().addMode(128);
                                getScrollPagePlayView().add2Play();
                                resource.add(equpInfo);
                                getScrollPagePlayView().setResource(resource);
                            }
                        });
                    }
                } else {
                    int channelSum = equpInfo.getChannelSum();
                    // Channels are numbered from 1. For example, channelSum 4 gives four clones
                    // with modes 1 to 4 and names from getChannelOrderName(1..4); a channelSum of
                    // 0 gives an empty list.
                    for (int i = 1; i <= channelSum; i++) {
                        EqupInfo equptemp = equpInfo.clone();
                        equptemp.setMode(i);
                        equptemp.setChannelName(equpInfo.getChannelOrderName(i));
                        resource.add(equptemp);
                    }
                    getScrollPagePlayView().post(new Runnable() {
                        @Override
                        public void run() {
                            getScrollPagePlayView().setResource(resource);
                        }
                    });
                }
            }
        }
        return ret;
    }

    /**
     * Delivered on the main thread, so the timeline and play view can be updated directly.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClientRequestManager event) {
        if (event.getAction().equals("select_time") && getScrollPagePlayView() != null) {
            Calendar select = (Calendar) event.getObject();
            setTimeForTimeline(select);
            // The Calendar is converted to epoch milliseconds for the play view.
            getScrollPagePlayView().changePlaybackTime(select.getTime().getTime());
        }
    }

    private void hideTitle() {
        if (getTitleView() != null) {
            getTitleView().setVisibility(View.GONE);
        }
    }

    @Override
    public void addClick() {
        if (equpInfo != null) {
            if (equpInfo.isIPC()) {
                if (getScrollPagePlayView() != null) {
                    getScrollPagePlayView().playAll();
                }
            } else {
                // For a non-IPC device, the manager screen gets the device and the play view's
                // current devices, with request code 92.
                SingDeviceManagerActivity.start(this, equpInfo, getScrollPagePlayView().getPlayerDevices(), 92);
            }
        }
    }

    @Override
    public void playCheckError(EqupInfo info) {
        if (getActivity() != null) {
            ToastUtils.ToastMessage(getContext(), getString(R.string.error_device));
            // After the error toast the host activity is finished, closing this playback screen.
            getActivity().finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title is hidden again after the parent has handled the configuration change.
        hideTitle();
    }

}
