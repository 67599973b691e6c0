/*
 * Shows panoramic VR playback for one device passed under "sn_login_play_device_key" in the
 * arguments, returning no view when the key is missing or its value is null. The layout depends on
 * whether the device is played locally, and the title is hidden. The device is queued with
 * View.post as the play view's only resource, so it is set on the UI thread after the view is
 * returned. addClick plays everything on that view, and a failed device check closes the host
 * activity.
 */
package com.xc.hdscreen.ui.fragement;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.xc.hdscreen.R;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SnVrFragment extends PanoramicVRFragment {
    /**
     * Set in onCreateView and read later inside the posted runnable.
     */
    private EqupInfo equpInfo;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null && bundle.get("sn_login_play_device_key") != null){
            equpInfo= (EqupInfo) bundle.getSerializable("sn_login_play_device_key");
            if(equpInfo == null){
                return null;
            }
            View view;
            if(!equpInfo.isLocalePlayer()) {
                view = init(R.layout.sn_vr_fg_layout);
                hideTitle();
            }else{
                view = init(R.layout.locale_vr_fg_layout);
                hideTitle();
            }
            final List<EqupInfo> resourceList = new ArrayList<>();
            if(getScrollPagePlayView() != null){
                getScrollPagePlayView().post(new Runnable() {
                    @Override
                    public void run() {
                        resourceList.add(equpInfo);
                        getScrollPagePlayView().setResource(resourceList);
                    }
                });
            }
            return view;
        }else{
            return null;
        }
    }

    private void hideTitle(){
        if(getTitleView() != null){
            getTitleView().setVisibility(View.GONE);
        }
    }

    @Override
    public void addClick() {
        // Play-all is skipped while the play view is not available.
        if(getScrollPagePlayView() != null) {
            getScrollPagePlayView().playAll();
        }
    }

    @Override
    public void playCheckError(EqupInfo equpInfo) {
        if (getActivity() != null) {
            ToastUtils.ToastMessage(getContext(),getString(R.string.error_device));
            getActivity().finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The title is hidden again after the superclass handles the change, so it stays hidden
        // after rotation.
        super.onConfigurationChanged(newConfig);
        hideTitle();
    }
}
