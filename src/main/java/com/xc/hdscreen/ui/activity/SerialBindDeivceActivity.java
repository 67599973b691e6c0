/*
 * Collects a device serial and login, plus an authorization code when the device requires one,
 * then registers the device with command 2054 through BitdogInterface. A serial passed in as
 * "defText" is trimmed. In startMode 2 it is also checked with command 2051, whose reply decides
 * whether the code field is shown. Replies arrive on the event bus at two subscribers, each
 * filtering by command number. After 2054, startMode 2 opens AddDeviceSettingActivity, other modes
 * open SelectWifiActivity with the local ip and port, and this screen finishes.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 绑定设备
 */
public class SerialBindDeivceActivity extends BaseActivity implements View.OnClickListener {
    private EditText mSerial, mAccount, mPassword, mDeviceAuthCodeInput;
    /**
     * A value of 2 means add mode: add_device title, serial check, then AddDeviceSettingActivity.
     * Any other value shows device_info_title and continues to SelectWifiActivity.
     */
    private int startMode = 2;
    private String localIp = "";
    private int localPort = 0;
    /**
     * A value of 0 shows the code field and makes check require it; -1 means no code is needed.
     */
    private int hasAuthCode = -1;
    private String serial, account, pwd, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_bind_deivce);

        TitleView titleView = findViewById(R.id.reg_title);
        startMode = getIntent().getIntExtra("startMode", 2);
        if (startMode == 2) {
            titleView.setTitle(R.string.add_device);
        } else {
            titleView.setTitle(R.string.device_info_title);
        }
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSerial = findViewById(R.id.serial_input);
        mAccount = findViewById(R.id.device_account_input);
        mPassword = findViewById(R.id.device_password_input);
        mDeviceAuthCodeInput = findViewById(R.id.device_auth_code_input);
        Intent intent = getIntent();
        startMode = intent.getIntExtra("startMode", 2);
        localIp = intent.getStringExtra("localIp");
        // Read from "devicePort" but forwarded to SelectWifiActivity under the key "localPort".
        localPort = intent.getIntExtra("devicePort", 0);
        hasAuthCode = intent.getIntExtra("hasAuthCode", -1);
        if (intent != null && intent.hasExtra("defText")) {
            String string = intent.getStringExtra("defText");
            if (!TextUtils.isEmpty(string)) {
                // Strings longer than 12 characters are used. Exactly 13 is kept whole; longer
                // ones keep their last 14 characters, so a 20-character string gives substring(6,
                // 20) and a 14-character one is unchanged.
                if (string != null && string.length() > 12) {
                    if (string.length() != 13) {
                        string = string.substring(string.length() - 14, string.length());
                    }
                    if(startMode == 2) {
                        checkTheSerial(string);
                    }else{
                        // Outside mode 2 the serial is not checked and no code is asked for.
                        hasAuthCode = -1;
                    }
                    mSerial.setText(string);
                    mSerial.setSelection(string.length());
                } else if (string != null && string.length() < 13) {
                    ToastUtils.ToastMessage(SerialBindDeivceActivity.this, getString(R.string.lengthError));
                }
            }
        }
        findViewById(R.id.commit).setOnClickListener(this);
    }

    /**
     * Sends command 2051 with the serial. An immediate result of 0 shows the dialog, and the reply
     * arrives in the overloaded checkTheSerial(Result).
     */
    private void checkTheSerial(String str) {
        Result result = BitdogInterface.getInstance().exec(2051, String.format("{\"device_id\":%s}", jsonString(str)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private static String jsonString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Receives every posted Result but handles only 2051. On success, the JSON field "data" says
     * whether a code is needed; optBoolean yields false when it is missing, which hides the field.
     * The field changes run in a Runnable handed to BitdogInterface.post.
     */
    @Subscribe
    public void checkTheSerial(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("SerialBindDeivceActivity checkTheSerial result = " + result).print();
        if (result.getCmd() == 2051) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                if (result.getObj() != null && result.getObj() instanceof JSONObject) {
                    final boolean finalHasCode = ((JSONObject) result.getObj()).optBoolean("data");
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalHasCode) {
                                hasAuthCode = 0;
                                mDeviceAuthCodeInput.setVisibility(View.VISIBLE);
                                mDeviceAuthCodeInput.setEnabled(true);
                            } else {
                                hasAuthCode = -1;
                                mDeviceAuthCodeInput.setVisibility(View.GONE);
                                mDeviceAuthCodeInput.setEnabled(false);
                            }
                        }
                    }, 3);
                }
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.commit) {
            check();
        }
    }

    /**
     * Stores all four inputs in fields so getResult can forward them later. Serial, account and
     * password are always required, and the code is required only when hasAuthCode is 0. With a
     * local ip, the 2054 payload also carries "locale":1 plus the ip and port.
     */
    private void check() {
        serial = mSerial.getText().toString().trim();
        account = mAccount.getText().toString().trim();
        pwd = mPassword.getText().toString().trim();
        code = mDeviceAuthCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(serial) || TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(SerialBindDeivceActivity.this, getString(R.string.write_tips));
            return;
        }
        if (hasAuthCode == 0 && TextUtils.isEmpty(code)) {
            ToastUtils.ToastMessage(SerialBindDeivceActivity.this, getString(R.string.write_tips));
            return;
        }
        Result result = null;
        if (!TextUtils.isEmpty(localIp)) {
            result = BitdogInterface.getInstance().exec(2054, String.format("{\"device_id\":%s,\"account\":%s,\"password\":%s,\"locale\":1,\"ip\":%s,\"port\":%d}", jsonString(serial), jsonString(account), jsonString(pwd), jsonString(localIp), localPort), 1);
        } else {
            result = BitdogInterface.getInstance().exec(2054, String.format("{\"device_id\":%s,\"account\":%s,\"password\":%s}", jsonString(serial), jsonString(account), jsonString(pwd)), 1);
        }
        // An immediate 0 waits for getResult under the dialog. A null or any other value skips the
        // wait and goes straight to the next screen.
        if (result != null && result.getExecResult() == 0) {
            showProgressDialog();
        } else {
            if (startMode == 2) {
                goToAddDeviceSettingActivity(serial, account, pwd,code);
            } else {
                goToSelectWifiActivity(localIp, localPort, serial, account, pwd,code);
            }
        }
    }

    /**
     * Handles only 2054 replies. Code 10015 shows device offline, 10016 shows an error and 2001
     * goes to handleError, and all three keep the user here. Every other code, including 0, moves
     * on using the values stored by check.
     */
    @Subscribe
    public void getResult(Result result) {
        if (result == null)
            return;
        if (result.getCmd() == 2054) {
            dismissProgressDialog();
            if (result.getExecResult() == 10015) {
                ToastUtils.ToastMessage(SerialBindDeivceActivity.this, getString(R.string.device_offline));
            } else if (result.getExecResult() == 10016) {
                ToastUtils.ToastMessage(SerialBindDeivceActivity.this, getString(R.string.error_device));
            } else if (result.getExecResult() == 2001) {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            } else {
                if (startMode == 2) {
                    goToAddDeviceSettingActivity(serial, account, pwd,code);
                } else {
                    goToSelectWifiActivity(localIp, localPort, serial, account, pwd,code);
                }
            }
        }
    }

    /**
     * The extra keys must match what SelectWifiActivity.getIntentData reads: localIp, localPort,
     * deviceId, device_username, device_password and verify. finish removes this screen from the
     * back stack.
     */
    private void goToSelectWifiActivity(String strIp, int atoi1, String strdeviceid, String strAccount, String strpwd,String code) {
        Intent intent = new Intent(SerialBindDeivceActivity.this, SelectWifiActivity.class);
        intent.putExtra("localIp", strIp);
        intent.putExtra("localPort", atoi1);
        intent.putExtra("deviceId", strdeviceid);
        intent.putExtra("device_username", strAccount);
        intent.putExtra("device_password", strpwd);
        intent.putExtra("verify", code);
        startActivity(intent);
        finish();
    }

    /**
     * The id is sent under "deviceid", the same key SelectWifiActivity uses when it opens this
     * screen.
     */
    private void goToAddDeviceSettingActivity(String strdeviceid, String strAccount, String strpwd,String code) {
        Intent intent = new Intent(SerialBindDeivceActivity.this, AddDeviceSettingActivity.class);
        intent.putExtra("deviceid", strdeviceid);
        intent.putExtra("device_username", strAccount);
        intent.putExtra("device_password", strpwd);
        intent.putExtra("verify", code);
        startActivity(intent);
        finish();
    }
}
