/*
 * Final step of adding a device: the user names it and, for a normal add, picks a group, then the
 * screen sends commands through BitdogInterface and waits for their results. A tag of 1 in the
 * intent switches to the shared-device flow, which uses an editable name field and hides the group
 * row. Results arrive in the @Subscribe method submit(Result), which chains command 2035 to place
 * the device in a group. The screen closes once 2035 succeeds, or 2037 for a token share. Any
 * non-zero result goes to handleError.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.EditPopup;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final int CHOOSE_DEVICE_GROUP_REQUEST = 284;

    private TextView deviceNameTextView, groupNameTextView, editDeviceName;
    private EditPopup editPopup;
    private String deviceId;
    private String deviceName;
    private String cateId;
    /**
     * Holds the parts of a semicolon-separated shared-device code; submit(Result) reads device[0]
     * when command 3015 succeeds.
     */
    private String[] device;

    private String device_verify = "";
    private String verify = "";
    private String device_password = "";
    private int tag;//1表示分享设备添加，其他为正常设备添加流程
    /**
     * Not the same as deviceId: deviceId comes from the "deviceid" extra used by the normal flow,
     * while this one comes from the "deviceId" extra holding the shared-device code.
     */
    private String deviceID;//设备码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_setting);
        getData();
        initView();
    }

    private void getData() {
        Intent intent=getIntent();
        if(intent!=null){
            deviceId=intent.getStringExtra("deviceid");
            device_verify=intent.getStringExtra("device_username");
            device_password=intent.getStringExtra("device_password");
            verify=intent.getStringExtra("verify");
            deviceID=intent.getStringExtra("deviceId");
            tag=intent.getIntExtra("tag",-1);
        }
    }

    private void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.title);
        if(tag==1){
            titleView.setTitle(R.string.add_device);
        }else{
            titleView.setTitle(R.string.remarke_group);
        }

        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        deviceNameTextView = findViewById(R.id.dev_name);
        editDeviceName = findViewById(R.id.edit_device_name);
        groupNameTextView = findViewById(R.id.group_name);

        findViewById(R.id.device_name_layout).setOnClickListener(this);
        findViewById(R.id.group_layout).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);

        if(tag==1){
            deviceNameTextView.setVisibility(View.GONE);
            editDeviceName.setVisibility(View.VISIBLE);
            findViewById(R.id.right_img_arrow).setVisibility(View.INVISIBLE);
            findViewById(R.id.group_layout).setVisibility(View.GONE);
        }else{
            deviceNameTextView.setVisibility(View.VISIBLE);
            editDeviceName.setVisibility(View.GONE);
            findViewById(R.id.right_img_arrow).setVisibility(View.INVISIBLE);
            findViewById(R.id.group_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The popup's confirm button reaches this case because showEditPop passes this
            // activity as its listener; an empty name keeps the popup open.
            case R.id.sure:
                String name = editPopup.getEditText();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, R.string.change_dev_name_tips, Toast.LENGTH_SHORT).show();
                    break;
                }
                deviceNameTextView.setText(name);
                editPopup.dismiss();
                break;
            case R.id.device_name_layout:
                // In the shared flow the name is typed straight into editDeviceName, so the popup
                // is not used.
                if(tag==1){
                   return;
                }
                showEditPop();
                break;

            case R.id.group_layout:
                chooseGroup();
                break;

            case R.id.commit:
                if(tag==1){
                    addShareDevice();
                }else{
                    submit();
                }
                break;
        }
    }

    private void addShareDevice() {
        deviceName=editDeviceName.getText().toString().trim();
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.ToastMessage(this, getString(R.string.change_dev_name_tips));
            return;
        }

        // A code such as abc;admin;123 splits into device id, user and password; any other number
        // of parts sends nothing.
        if (deviceID.contains(";")) {
            device = deviceID.split(";");
            KLog.getInstance().d("device.length-------- %s", device.length).print();
            if (device.length == 3) {
                showProgressDialog();
                int result = BitdogInterface.getInstance()
                        .exec(3015, String.format("{\"device_id\":%s,\"local_user\":%s,\"local_pwd\":%s}",
                                JSONObject.quote(device[0]), JSONObject.quote(device[1]), JSONObject.quote(device[2])), 1).getExecResult();
                if (result == 0) {
                    showProgressDialog();
                }
            }
        } else {
            KLog.getInstance().d("device.length-------- %s", deviceID).print();
            String linkToken="";
            // A code containing "token" is parsed as JSON and its token field is used, falling
            // back to an empty token if parsing fails; any other code is used whole as the token.
            if (deviceID.contains("token")) {
                try {
                    JSONObject object = new JSONObject(deviceID);
                    linkToken=object.optString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                    linkToken="";
                }
            } else {
                linkToken=deviceID;
            }

            showProgressDialog();
            // JSONObject.quote escapes each value and adds the surrounding quotes, so names
            // containing quotes or backslashes still produce valid JSON.
            int result = BitdogInterface.getInstance().exec(2037, String.format("{\"token\":%s,\"device_name\":%s}",
                    JSONObject.quote(linkToken), JSONObject.quote(deviceName)), 1).getExecResult();
            if (result == 0) {
                showProgressDialog();
            }
        }
    }

    private void submit() {
        deviceName = deviceNameTextView.getText().toString().trim();
        final String groupName = groupNameTextView.getText().toString().trim();
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.ToastMessage(this, getString(R.string.change_dev_name_tips));
            return;
        }
        // The group check relies on the label text set in onActivityResult; cateId comes from that
        // same result.
        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.ToastMessage(this, getString(R.string.add_device_choose_group));
            return;
        }
        // Only the immediate exec result is checked here; the final outcome arrives later in
        // submit(Result).
        int result = BitdogInterface.getInstance().exec(2034, String.format("{\"device_id\":%s,\"local_user\":%s,\"local_pwd\":%s,\"verify\":%s}",
                JSONObject.quote(deviceId), JSONObject.quote(device_verify), JSONObject.quote(device_password), JSONObject.quote(verify)), 1).getExecResult();
        if (result == 0) {
            showProgressDialog();
        }
    }

    /**
     * Receives Result events from the EventBus; a null event only closes the progress dialog.
     */
    @Subscribe
    public void submit(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("AddDeviceSettingActivity----submit---result =%s", result).print();
        if (result.getExecResult() == 0) {
            // Commands 2034 and 3015 do not close the screen themselves; they trigger command
            // 2035, whose own result closes it. Shared devices are always sent with category "1".
            if (result.getCmd() == 2034) {
                sendDevice2Group(deviceId, cateId, deviceName);
            }
            if (result.getCmd() == 3015) {
                sendDevice2Group(device[0], "1", deviceName);
            }
            if(result.getCmd() == 2037){
                dismissProgressDialog();
                finish();
            }
            if (result.getCmd() == 2035) {
                dismissProgressDialog();
                finish();
            }
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    /**
     * Unlike the other two values, cateId is inserted between literal quotes without escaping.
     */
    private void sendDevice2Group(String deviceId, String cateId, String name) {
        BitdogInterface.getInstance().exec(2035, String.format("{\"device_id\":%s,\"cate_id\":\"%s\",\"device_name\":%s}",
                JSONObject.quote(deviceId), cateId, JSONObject.quote(name)), 1);
    }

    private void showEditPop() {
        // A new popup is created on each open and prefilled with the current deviceName when one
        // is set.
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.dev_name));
        editPopup.setEditHint(getString(R.string.change_dev_name_tips));
        if (!TextUtils.isEmpty(deviceName)) {
            editPopup.setNameEdit(deviceName);
        }
        editPopup.sureTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.add_setting_layout), 0, 0);
    }

    private void chooseGroup() {
        Intent intent = new Intent(this, ChooseGroupActivity.class);
        intent.putExtra("check_type", 2);
        intent.putExtra("equip_id", deviceId);
        startActivityForResult(intent, CHOOSE_DEVICE_GROUP_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to chooseGroup's request are handled. The group label changes only when a
        // name came back, but cateId is overwritten even if its extra is absent.
        if (resultCode == RESULT_OK && data != null && requestCode == CHOOSE_DEVICE_GROUP_REQUEST) {
            String groupName = data.getStringExtra("change_group_only");
            cateId = data.getStringExtra("cate_Id");
            if (groupName != null) {
                groupNameTextView.setText(groupName);
            }
        }
    }
}
