/*
 * Shows one saved device or channel, read from a serialized EqupInfo extra, and lets the user
 * rename or delete it. Rename sends command 2066 and delete sends command 2067 through
 * BitdogInterface.exec. Each answer comes back to getResult on the main thread. For IPC devices
 * the name being edited is the device name and the channel rows are hidden. Otherwise it is the
 * channel name. newDevicename carries the typed name from the edit popup to getResult, which shows
 * it only after the server confirms.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.widget.pop.EditPopup;
import com.xc.hdscreen.widget.pop.LoginOutPop;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesDetailActivity extends BaseActivity{

    private TitleView titleView;
    private TextView deviceType, serialNumber, deviceName, deviceChannelName, deviceChannel;
    private LoginOutPop unBindPop;
    private EditPopup editPopup;
    private EqupInfo equpInfo;
    /**
     * Last name submitted from the edit popup; empty until the first submission.
     */
    private String newDevicename = "";


    public static void start(Context context, EqupInfo equpInfo){
        Intent intent = new Intent(context, FavoritesDetailActivity.class);
        intent.putExtra("equpInfo", equpInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_detail);
        titleView = findViewById(R.id.favorites_title);
        deviceType = findViewById(R.id.device_type);
        serialNumber = findViewById(R.id.serial_number);
        deviceName = findViewById(R.id.device_name);
        deviceChannelName = findViewById(R.id.channel_name);
        deviceChannel = findViewById(R.id.channel_id);
        // The device-name row opens the rename popup only for IPC devices; for other devices this
        // row does nothing.
        findViewById(R.id.device_name_relay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(equpInfo != null && equpInfo.isIPC()) {
                    showEditPop();
                }
            }
        });
        // The channel-name row is hidden for IPC devices, so this listener in effect serves only
        // channels.
        findViewById(R.id.device_chanel_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditPop();
            }
        });
        titleView.setTitle(getString(R.string.device_details));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The delete handler is attached before the intent is checked, so it guards against a
        // missing equpInfo itself.
        titleView.setTitleRightText(getString(R.string.delete));
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (equpInfo == null){
                    return;
                }
                unBindPop = (LoginOutPop) new LoginOutPop(FavoritesDetailActivity.this).createPopup();
                unBindPop.setContentText(getString(R.string.ensuredelete))
                        .cancelTextOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissProgressDialog();
                                unBindPop.dismiss();
                            }
                        }).sureTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // channel_id is formatted with %d as a bare JSON number. The progress
                        // dialog shows only if exec accepted the request, and the popup closes in
                        // either case.
                        String param = String.format("{\"device_id\":\"%s\",\"channel_id\":%d}", equpInfo.getEqupId(), equpInfo.getAbsMode());
                        Result result = BitdogInterface.getInstance().exec(2067, param, 1);
                        if (result != null && result.getExecResult() == 0){
                            showProgressDialog();
                        }
                        unBindPop.dismiss();
                    }
                });
                unBindPop.showAtLocation(findViewById(R.id.device_name_relay),Gravity.CENTER, 0, 0);
            }
        });
        Intent intent = getIntent();
        if (intent == null){
            finish();
            return;
        }

        if (intent.hasExtra("equpInfo")){
            equpInfo = (EqupInfo) intent.getSerializableExtra("equpInfo");
            if (equpInfo != null){
                deviceType.setText(equpInfo.getDeviceDetatilTypeName());
                serialNumber.setText(equpInfo.getEqupId());
                deviceName.setText(equpInfo.getDeviceName());
                if(equpInfo.isIPC()){
                    findViewById(R.id.channel_line).setVisibility(View.GONE);
                    findViewById(R.id.device_chanel_name).setVisibility(View.GONE);
                    findViewById(R.id.channel_number_rl).setVisibility(View.GONE);
                }else{
                    // A channel without its own name is shown as "CH" plus its number, for example
                    // "CH3" for channel 3, and that label prefills the rename popup.
                    if(TextUtils.isEmpty(equpInfo.getChannelName()))
                        deviceChannelName.setText("CH" + equpInfo.getAbsMode());
                    else
                        deviceChannelName.setText(equpInfo.getChannelName());
                    findViewById(R.id.channel_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_chanel_name).setVisibility(View.VISIBLE);
                }
                deviceChannel.setText(equpInfo.getAbsMode()+"");
            }
        }else {
            finish();
            return;
        }
    }


    /**
     * Builds a fresh popup on each open. Its title, hint and prefilled text depend on whether
     * equpInfo is an IPC device. The sure button validates the text and sends command 2066.
     */
    private void showEditPop(){
        editPopup = (EditPopup) new EditPopup(FavoritesDetailActivity.this).createPopup();
        if(equpInfo.isIPC()){
            editPopup.setTitleText(getString(R.string.change_dev_name));
            editPopup.setEditHint(getString(R.string.change_dev_name_tips));
            editPopup.setNameEdit(equpInfo.getDeviceName());
        }else{
            editPopup.setTitleText(getString(R.string.channel_list));
            editPopup.setEditHint(getString(R.string.input_channel_name));
            editPopup.setNameEdit(deviceChannelName.getText().toString());
        }

        editPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDevicename = editPopup.getEditText();
                // An empty name keeps the popup open and shows the hint that matches the row being
                // edited.
                if (TextUtils.isEmpty(newDevicename)){
                    if(equpInfo.isIPC())
                        Toast.makeText(FavoritesDetailActivity.this,R.string.change_dev_name_tips,Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(FavoritesDetailActivity.this,R.string.input_channel_name,Toast.LENGTH_SHORT).show();
                    return;
                }
                // A name equal to the stored device name closes the popup without sending
                // anything.
                if (newDevicename.equals(equpInfo.getDeviceName())){
                    editPopup.dismiss();
                    return;
                }
                String param = String.format("{\"device_id\":\"%s\",\"channel_id\":%d,\"name\":\"%s\"}", equpInfo.getEqupId(), equpInfo.getAbsMode(), newDevicename);
                Result result = BitdogInterface.getInstance().exec(2066, param, 1);
                if (result != null && result.getExecResult() == 0){
                    showProgressDialog();
                }
                editPopup.dismiss();
            }
        }).cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPopup.dismiss();
            }
        });
        editPopup.showAtAnchorView(findViewById(R.id.device_name_relay), 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getResult(Result result) {
        if (result == null) {
            return;
        }
        if (result.getCmd() == 2067){
            dismissProgressDialog();
            if (result.getExecResult() == 0){
                finish();
            }
        } else if (result.getCmd() == 2066) {
            dismissProgressDialog();
            if (result.getExecResult() == 0){
                if(equpInfo.isIPC()){
                    if(!TextUtils.isEmpty(newDevicename))
                        deviceName.setText(newDevicename);
                }else{
                    if(!TextUtils.isEmpty(newDevicename))
                        deviceChannelName.setText(newDevicename);
                }

            }
        }
    }
}
