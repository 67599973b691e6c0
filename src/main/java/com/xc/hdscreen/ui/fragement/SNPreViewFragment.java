/*
 * Shows live video for one device passed in through serial-number login, reading the EqupInfo
 * stored under "sn_login_play_device_key" in the fragment arguments. onCreateView picks the
 * layout, hides the title and queues resources onto the scroll-page play view. An IPC gets one
 * screen holding the device itself, and any other device gets one cloned entry per channel.
 * onClick routes toolbar buttons to the play view and to the stream-quality popup, while addClick
 * and playCheckError answer the base fragment's add and error callbacks. equpInfo is the only
 * state; onCreateView sets it before the handlers read it.
 */
package com.xc.hdscreen.ui.fragement;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.SingDeviceManagerActivity;
import com.xc.hdscreen.utils.ButtonUtils;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SNPreViewFragment extends PrewVideoFragment {
    /**
     * Device read from the arguments and null until onCreateView finds it; onClick treats null as
     * a non-IPC device, and addClick does nothing.
     */
    private EqupInfo equpInfo;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These flags are set before the arguments are checked, so they apply even when no device
        // is found and null is returned.
        this.setShowing(true);
        this.setNeedFavoritesView(false);
        Bundle bundle = getArguments();
        // Without a value under this key the fragment returns no view; a value that casts to null
        // also returns null.
        if(bundle != null && bundle.get("sn_login_play_device_key") != null){
            equpInfo = (EqupInfo) bundle.getSerializable("sn_login_play_device_key");
            if(equpInfo == null) {
                return null;
            }
            View view;
            // Local playback and network playback use different layouts, but the title is hidden
            // in both.
            if(!equpInfo.isLocalePlayer()) {
                view = init(R.layout.sn_prew_fg_layout);
                hideTitle();
            }else{
                view = init(R.layout.locale_preview_fg_layout);
                hideTitle();
            }
            final List<EqupInfo> resourceList = new ArrayList<>();
            // An IPC is shown on a single screen holding the device itself. View.post queues the
            // work to run on the UI thread after onCreateView has returned the view built by
            // init(). setScreenNumber(1) and screenTextNum(1) keep the play view and the
            // screen-count label in step.
            if(equpInfo.isIPC()){
                if(getScrollPagePlayView() != null) {
                    getScrollPagePlayView().post(new Runnable() {
                        @Override
                        public void run() {
                            getScrollPagePlayView().setScreenNumber(1);
                            screenTextNum(1);
                            getScrollPagePlayView().addMode(128);
                            getScrollPagePlayView().add2Play();
                            resourceList.add(equpInfo);
                            getScrollPagePlayView().setResource(resourceList);
                        }
                    });
                }
                return view;
            }

            // Each channel becomes its own resource: the device is cloned, its mode is set to the
            // channel index, and its name is set to that channel's name. For example, a channel
            // sum of 4 yields four clones with modes 1 to 4, while a sum of 0 leaves the list
            // empty.
            int sum = equpInfo.getChannelSum();
            for(int i = 1; i <= sum; i++){
                EqupInfo info = equpInfo.clone();
                info.setMode(i);
                info.setChannelName(equpInfo.getChannelOrderName(i));
                resourceList.add(info);
            }
            // Unlike the IPC branch, this leaves the play view's screen count as it is.
            getScrollPagePlayView().post(new Runnable() {
                @Override
                public void run() {
                    getScrollPagePlayView().setResource(resourceList);
                }
            });

            return view;
        }
        return null;
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.video_prew:
                // Rapid repeated taps on record or snapshot are dropped, so a burst of taps
                // triggers the action once.
                if(ButtonUtils.isFastDoubleClick(R.id.video_prew)){
                    return;
                }
                getScrollPagePlayView().record();
                break;
            case R.id.screen_prew:
                if(ButtonUtils.isFastDoubleClick(R.id.screen_prew)){
                    return;
                }
                getScrollPagePlayView().takePhoto();
                break;
            case R.id.one_screen:
                // Screen-layout buttons are ignored for an IPC, which stays on the single screen
                // set in onCreateView; a null device still changes the layout.
                if(equpInfo != null && equpInfo.isIPC()){
                    break;
                }
                screenTextNum(1);
                break;
            case R.id.four_screen:
                if(equpInfo != null && equpInfo.isIPC()){
                    break;
                }
                screenTextNum(4);
                break;
            case R.id.nine_screen:
                if(equpInfo != null && equpInfo.isIPC()){
                    break;
                }
                screenTextNum(9);
                break;
            case R.id.sixteen_screen:
                if(equpInfo != null && equpInfo.isIPC()){
                    break;
                }
                screenTextNum(16);
                break;
            case R.id.ptz_prew:
                getScrollPagePlayView().ptzAction();
                break;
            // Confirming the account popup applies the device password change before closing it;
            // cancel only closes it.
            case R.id.sure:
                changeDevicePwd();
                accountPopup.dismiss();
                break;
            case R.id.cancel:
                accountPopup.dismiss();
                break;
            case R.id.close_prew:
                getScrollPagePlayView().closePlayChoose();
                break;
            case R.id.close_all_prew:
                getScrollPagePlayView().allPlayClose();
                break;
            case R.id.mute_prew:
                getScrollPagePlayView().volume();
                break;
            case R.id.flunt:
                showPop();
                break;
            // Each quality option closes the popup, relabels the flunt button, switches the stream
            // and shows a toast: fluency uses 2, HD uses 0 and the bd option uses 1.
            case R.id.flu_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.fluency_tv));
                getScrollPagePlayView().switchStream(2);
                Toast.makeText(getContext(),R.string.fluency_tv , Toast.LENGTH_SHORT).show();
                break;
            case R.id.hd_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.hd_text));
                getScrollPagePlayView().switchStream(0);
                Toast.makeText(getContext(),R.string.hd_text , Toast.LENGTH_SHORT).show();
                break;
            case R.id.bd_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.bd_text));
                getScrollPagePlayView().switchStream(1);
                Toast.makeText(getContext(),R.string.bd_text , Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void addClick() {
        if(equpInfo == null) {
            return;
        }
        // An IPC plays all on its existing screen. Any other device opens the device manager with
        // the devices currently in the player, using request code 91.
        if(equpInfo.isIPC()) {
            if (getScrollPagePlayView() != null) {
                getScrollPagePlayView().playAll();
            }
            return;
        }
        SingDeviceManagerActivity.start(this, equpInfo,getScrollPagePlayView().getPlayerDevices(), 91);
    }

    @Override
    public void playCheckError(EqupInfo equpInfo) {
        // Reports an invalid device and closes the host activity; nothing happens if the fragment
        // is no longer attached.
        if (getActivity() != null) {
            ToastUtils.ToastMessage(getContext(),getString(R.string.error_device));
            getActivity().finish();
        }
    }

    private void hideTitle(){
        if(getTitleView() != null){
            getTitleView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideTitle();
    }
}
