/*
 * Form for adding, editing or deleting a directly connected device described by address, port,
 * credentials, type and channel count. The "type" extra selects the mode. With 1 a new device is
 * entered, the type is selectable and there is no delete action. Any other value prefills the form
 * from the "content" DirectInfo and offers delete. Saving checks that every field is filled and
 * sends command 2047, or 2048 with the "url" extra as old_url when the mode is 2. Delete sends
 * 2049 built from the original DirectInfo. The Result event for these commands closes the screen
 * on success.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gzch.lsplat.work.mode.DirectInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.LoginOutPop;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class DirectAddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private TextView mAddIpc,mAddDvr,mAddXvr;
    /**
     * Device type string sent in requests and read by the channel watcher; set by chooseType, and
     * in edit mode last set from the stored device type.
     */
    private String type;
    private EditText mDeviceName,mDeviceAddress,mDeviceRtsp,mDeviceUsername,mDevicePwd,mDeviceChannelNumber;
    private DirectInfo changeInfo;
    /**
     * Mode from the "type" extra, -1 when absent. NormalEnter and EditDevice hold the values 1 and
     * 2 that it is compared with.
     */
    private int TYPE_CLASS = -1;
    private Context context;
    private TextView saveBtn;
    /**
     * Earlier identifier of the device being edited, sent as old_url with command 2048.
     */
    private String url;
    private LoginOutPop deleteDialog;
    public static final int NormalEnter = 1;
    public static final int EditDevice = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before the layout because initView branches on the mode and prefills
        // from changeInfo.
        getIntentData();
        context = this;
        setContentView(R.layout.activity_direct_add_device);
        initView();
    }

    private void getIntentData(){
        Intent intent = getIntent();
        TYPE_CLASS=intent.getIntExtra("type",-1);
        changeInfo = (DirectInfo) intent.getSerializableExtra("content");
        url = intent.getStringExtra("url");
    }

    private void initView() {
        mTitle = (TitleView)findViewById(R.id.direct_add_device_title);
        mAddIpc = (TextView)findViewById(R.id.add_ipc);
        mAddDvr = (TextView)findViewById(R.id.add_dvr);
        mAddXvr = (TextView)findViewById(R.id.add_xvr);
        saveBtn = (TextView)findViewById(R.id.save_btn);
        mDeviceName = (EditText)findViewById(R.id.device_name_direct);
        mDeviceAddress = (EditText)findViewById(R.id.device_address);
        mDeviceRtsp = (EditText)findViewById(R.id.device_rtsp);
        mDeviceUsername = (EditText)findViewById(R.id.device_username);
        mDevicePwd = (EditText)findViewById(R.id.device_psw);
        mDeviceChannelNumber = (EditText)findViewById(R.id.device_channel_number);
        mTitle.setTitle(getString(R.string.add_direct_device));
        mTitle.setTitleRightText(getString(R.string.delete));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeated tap while the confirmation is already showing is ignored; the device
                // is deleted only after the user confirms.
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    return;
                }
                deleteDialog = (LoginOutPop) new LoginOutPop(DirectAddDeviceActivity.this)
                        .createPopup();
                deleteDialog.setContentText(getString(R.string.ensuredelete));
                deleteDialog.sureTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        deleteDiertDevice();
                    }
                });
                deleteDialog.showAtLocation(mTitle, Gravity.CENTER, 0, 0);
            }
        });
        mAddIpc.setOnClickListener(this);
        mAddDvr.setOnClickListener(this);
        mAddXvr.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // In add mode IPC is preselected with a channel count of 1 and delete is hidden; the type
        // buttons react only in this mode, as onClick checks.
        if (TYPE_CLASS == 1) {
            chooseType(1);
            mTitle.setRightTextVisibility(View.GONE);
        } else {
            mTitle.setRightTextVisibility(View.VISIBLE);
            if (changeInfo!=null){
                // Any stored type other than IPC or DVR selects the third button.
                if (changeInfo.getDeviceType().equals("IPC")){
                    chooseType(1);
                }else if (changeInfo.getDeviceType().equals("DVR")){
                    chooseType(2);
                }else {
                    chooseType(3);
                }
                KLog.getInstance().d("DirectAddDeviceActivity changeInfo = %s",changeInfo).print();
                // type here is the value chooseType just stored, so an IPC keeps the fixed count
                // of 1 while other types show the stored count.
                if (type.contains("IPC")){
                    mDeviceChannelNumber.setText("1");
                }else {
                    mDeviceChannelNumber.setText(String.valueOf(changeInfo.getChannelNumber()));
                }

                mDeviceAddress.setText(changeInfo.getIp());
                mDeviceName.setText(changeInfo.getDeviceName());
                mDeviceRtsp.setText(String.valueOf(changeInfo.getPort()));
                // type is then replaced by the stored device type string, so for the third branch
                // later requests and the channel check use that string rather than "NVR".
                type = changeInfo.getDeviceType();
                mDeviceUsername.setText(changeInfo.getUser());
                mDevicePwd.setText(changeInfo.getPassword());
            }

        }
        // The watcher is added after prefilling, so the initial texts are not checked; later
        // chooseType calls set "1" or "4", which are within both limits.
        mDeviceChannelNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String channel = s.toString().trim();
                // Empty text returns at once. This also covers the field cleared below, so the
                // setText("") calls do not loop.
                if (channel.equals("")){
                    return;
                }
                if (type == null) {
                    return;
                }
                // DVR types allow at most 32 channels and NVR types at most 64. Text that does not
                // parse counts as Integer.MAX_VALUE and is cleared too. Example: DVR with "40"
                // gives 40 > 32, so the field is emptied and the toast shows the inputchannel text
                // filled with 32.
                if (type.contains("DVR")){
                    int num;
                    try {
                        num=Integer.parseInt(channel);
                    } catch (NumberFormatException e) {
                        num=Integer.MAX_VALUE;
                    }
                    if (num>32){
                        mDeviceChannelNumber.setText("");
                        try {
                            ToastUtils.ToastMessage(context,String.format(getString(R.string.inputchannel),"32"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }else if (type.contains("NVR")){
                    int num;
                    try {
                        num=Integer.parseInt(channel);
                    } catch (NumberFormatException e) {
                        num=Integer.MAX_VALUE;
                    }
                    if (num>64){
                        mDeviceChannelNumber.setText("");
                        ToastUtils.ToastMessage(context,String.format(getString(R.string.inputchannel),"64"));
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_ipc:
                // Type buttons switch the type only when adding; in edit mode the type stays as
                // loaded.
                if (TYPE_CLASS == 1){
                    chooseType(1);
                }
                break;
            case R.id.add_dvr:
                if (TYPE_CLASS == 1){
                    chooseType(2);
                }
                break;
            case R.id.add_xvr:
                if (TYPE_CLASS == 1){
                    chooseType(3);
                }
                break;
            case R.id.save_btn:
                submit();
                break;
        }
    }

    /**
     * Sets type and marks the chosen button by text color and background. IPC fixes the channel
     * count at 1 and turns off touch focus so it cannot be typed. DVR and NVR restore touch focus
     * and default to 4. DVR shows the server hint for the port field and the others show the RTSP
     * hint.
     */
    private void chooseType(int type){
        switch (type) {
            case 1:
                this.type = "IPC";
                mAddIpc.setTextColor(getResources().getColor(R.color.white));
                mAddDvr.setTextColor(getResources().getColor(R.color.find_text));
                mAddXvr.setTextColor(getResources().getColor(R.color.find_text));
                mAddIpc.setBackground(null);
                mAddDvr.setBackgroundResource(R.color.picture_bg);
                mAddXvr.setBackgroundResource(R.drawable.dirvice_right);
                mDeviceChannelNumber.setFocusableInTouchMode(false);
                mDeviceChannelNumber.setText("1");
                mDeviceRtsp.setHint(R.string.hint_rtsp);
                break;
            case 2:
                this.type = "DVR";
                mAddIpc.setTextColor(getResources().getColor(R.color.find_text));
                mAddDvr.setTextColor(getResources().getColor(R.color.white));
                mAddXvr.setTextColor(getResources().getColor(R.color.find_text));
                mAddIpc.setBackgroundResource(R.drawable.dirvice_left);
                mAddDvr.setBackground(null);
                mAddXvr.setBackgroundResource(R.drawable.dirvice_right);
                mDeviceChannelNumber.setFocusableInTouchMode(true);
                mDeviceChannelNumber.setText("4");
                mDeviceRtsp.setHint(R.string.hint_server);
                break;
            case 3:
                this.type = "NVR";
                mAddIpc.setTextColor(getResources().getColor(R.color.find_text));
                mAddDvr.setTextColor(getResources().getColor(R.color.find_text));
                mAddXvr.setTextColor(getResources().getColor(R.color.white));
                mAddIpc.setBackgroundResource(R.drawable.dirvice_left);
                mAddDvr.setBackgroundResource(R.color.picture_bg);
                mAddXvr.setBackground(null);
                mDeviceChannelNumber.setFocusableInTouchMode(true);
                mDeviceChannelNumber.setText("4");
                mDeviceRtsp.setHint(R.string.hint_rtsp);
                break;
        }

    }

    /**
     * Every field is trimmed and must be non-empty; the first empty one shows the rtspInputError
     * message and stops the save.
     */
    private void submit(){
        final String deviceName = mDeviceName.getText().toString().trim();
        final String deviceAddress = mDeviceAddress.getText().toString().trim();
        final String deviceRtsp = mDeviceRtsp.getText().toString().trim();

        if (TextUtils.isEmpty(deviceName)
                || TextUtils.isEmpty(deviceAddress)
                || TextUtils.isEmpty(deviceRtsp)) {
            ToastUtils.ToastMessage(this,getString(R.string.rtspInputError));
            return;
        }

        final String deviceUsername = mDeviceUsername.getText().toString().trim();
        if (TextUtils.isEmpty(deviceUsername)){
            Toast.makeText(this, getString(R.string.rtspInputError), Toast.LENGTH_SHORT).show();
            return;
        }

        final String devicePwd = mDevicePwd.getText().toString().trim();
        if (TextUtils.isEmpty(devicePwd)){
            Toast.makeText(this,getString(R.string.rtspInputError),Toast.LENGTH_SHORT).show();
            return;
        }

        final String numberChannel = mDeviceChannelNumber.getText().toString().trim();
        if (TextUtils.isEmpty(numberChannel)){
            Toast.makeText(this,getString(R.string.rtspInputError),Toast.LENGTH_SHORT).show();
            return;
        }

        KLog.getInstance().e("DirectAddDeviceActivity number = %s",numberChannel).print();

        // The request is handed to BitdogInterface.post; exec's return value is not checked here,
        // and the reply arrives in getResult.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (TYPE_CLASS == 2){
                    BitdogInterface.getInstance().exec(2048,
                            String.format("{\"old_url\":%s,\"deviceType\":\"%s\",\"deviceName\":%s,\"ip\":%s,\"port\":%s,\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}",
                                    JSONObject.quote(url),type,JSONObject.quote(deviceName),JSONObject.quote(deviceAddress),JSONObject.quote(deviceRtsp),JSONObject.quote(deviceUsername),JSONObject.quote(devicePwd),numberChannel),1);
                }else {
                    BitdogInterface.getInstance().exec(2047,
                            String.format("{\"deviceId\":%s,\"deviceType\":\"%s\",\"deviceName\":%s,\"ip\":%s,\"port\":%s,\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}",
                                    JSONObject.quote(deviceAddress+":"+deviceRtsp),type,JSONObject.quote(deviceName),JSONObject.quote(deviceAddress),JSONObject.quote(deviceRtsp),JSONObject.quote(deviceUsername),JSONObject.quote(devicePwd),numberChannel),1);
                }

            }
        },1);

    }

    private void deleteDiertDevice(){
        // Builds the delete request from the values loaded into changeInfo, not from the edited
        // fields, so it names the device as stored; port and channel count go in as quoted
        // strings.
        int code = BitdogInterface.getInstance().exec(2049,
                String.format("{\"deviceType\":\"%s\",\"deviceName\":%s,\"ip\":%s,\"port\":\"%s\",\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}",
                        changeInfo.getDeviceType(),JSONObject.quote(changeInfo.getDeviceName()),
                        JSONObject.quote(changeInfo.getIp()),changeInfo.getPort(),
                        JSONObject.quote(changeInfo.getUser()),JSONObject.quote(changeInfo.getPassword()),changeInfo.getChannelNumber()),1).getExecResult();
        if (code == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void getResult(Result result){
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("DirectAddDeviceActivity result = %s",result).print();
        if (result.getCmd() == 2047 || result.getCmd() == 2048) {
            if (result.getExecResult() == 0) {
                if (result.getCmd() == 2048) {
                    try {
                        // After an edit, the native player session keyed by the old ip:port is
                        // removed; a failure there is printed and the screen still closes.
                        NativeMediaPlayer.JniDeleteDevLocalSession(changeInfo.getIp() + ":" + changeInfo.getPort());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                dismissProgressDialog();
                finish();
            } else {
                // On failure the screen stays open with its input, so the user can try again.
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        } else if (result.getCmd() == 2049) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                finish();
            } else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
