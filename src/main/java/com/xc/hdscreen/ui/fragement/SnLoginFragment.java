/*
 * Serial-number login screen. The user types or scans a device serial number and enters the device
 * account and password, then the fragment asks BitdogInterface to log in and opens SNPlayActivity
 * with the returned EqupInfo. Replies arrive as EventBus events, so the fragment registers in
 * onCreateView and unregisters in onDestroy. The account, password and deviceId captured on the
 * login click are read later by the reply handlers. Saved login records are requested at start-up;
 * they fill the form with the first record and drive a dropdown of matching serial numbers that
 * can be picked or deleted.
 */
package com.xc.hdscreen.ui.fragement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.SerialLoginRecord;
import com.gzch.lsplat.work.mode.event.SerialLoginRecordEvent;
import com.gzch.lsplat.work.mode.event.SerialNumberDeviceInfoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.QRActivity;
import com.xc.hdscreen.ui.activity.SNPlayActivity;
import com.xc.hdscreen.ui.adapter.DelLoginHistoryAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.HistoryPop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 序列号登录
 */
public class SnLoginFragment extends BaseFragment implements View.OnClickListener{

    private TitleView snTitle;
    private EditText snText, deviceAccount, devicePwd;
    private ImageView captureImg;
    private Button snloginAction;
    /**
     * Values captured on each login click; the reply handlers use them to override the device's
     * stored user and password.
     */
    private String account, password, deviceId;
    private HistoryPop historyPop;
    /**
     * True only while the serial-number field has focus, and only then does typing filter the
     * history dropdown.
     */
    private boolean isFilter = false;
    private DelLoginHistoryAdapter adapter;
    /**
     * Serial numbers currently listed in the dropdown; handed to HistoryPop when it is created,
     * rebuilt by inputFilter and trimmed by setDel, with the adapter refreshed after each change.
     */
    private List<String> localhistory = new ArrayList<>();

    /**
     * All saved login records from the last successful history reply, used for filtering, autofill
     * and deletion.
     */
    private List<SerialLoginRecord> records = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_sn_login, null);
        // Registration happens before initWidget sends the history request, so the reply is not
        // missed.
        EventBus.getDefault().register(this);
        initWidget(layoutView);
        initToListener();
        return layoutView;
    }

    private void initToListener() {
        captureImg.setOnClickListener(this);
        snloginAction.setOnClickListener(this);
    }

    private void initWidget(View view) {
        snTitle = view.findViewById(R.id.sn_login_title);
        snTitle.setTitle(R.string.serial_login);
        snTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        snTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    // The side menu opens only in portrait; in landscape a toast asks the user to
                    // rotate instead.
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        Toast.makeText(activity, R.string.switch_portrait, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((MainActivity) activity).openMenu();
                }
            }
        });
        snText = view.findViewById(R.id.snInput);
        deviceAccount = view.findViewById(R.id.deviceUser);
        devicePwd = view.findViewById(R.id.devicepassWord);
        captureImg = view.findViewById(R.id.snScan);
        snloginAction = view.findViewById(R.id.snLoginAction);

        snText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View view, boolean b) {
                isFilter = b;
            }
        });
        snText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When start differs from before, the account and password fields are cleared, so
                // a changed serial number does not keep another device's credentials. Emptying the
                // field also closes the dropdown.
                if(start != before){
                    deviceAccount.setText("");
                    devicePwd.setText("");
                }
                if(TextUtils.isEmpty(s)){
                    if(historyPop != null){
                        historyPop.dismiss();
                    }
                    return;
                }
                if(isFilter){
                    inputFilter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // request the saved serial-number login history
        BitdogInterface.getInstance().exec(2058, "", 1);
        // The dropdown is built in a posted runnable so the field has been measured first; the
        // popup is made as wide as the field.
        snText.post(new Runnable() {
            @Override
            public void run() {
                initHistoryPop(snText.getMeasuredWidth());
            }
        });
    }

    /**
     * Rebuilds localhistory with the saved device ids that start with the input. It shows the
     * dropdown under the field if any match and closes it if none do. For example, with records
     * AB12, AB34 and CD56, typing AB lists AB12 and AB34.
     */
    private void inputFilter(String input){
        localhistory.clear();
        for(SerialLoginRecord record : records){
            if(record.equals(input) || !record.getDeviceId().startsWith(input)){
                continue;
            }
            localhistory.add(record.getDeviceId());
        }
        if(localhistory.size() == 0){
            if(historyPop != null){
                historyPop.dismiss();
            }
        }else {
            if (historyPop != null && !historyPop.isShowing()) {
                historyPop.showAsDropDown(snText);
                // Focus is put back on the field after the dropdown opens; together with the
                // non-focusable popup, this keeps typing going to the field.
                snText.requestFocus();
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initHistoryPop(int width){
        KLog.getInstance().e("SnLoginActivity----width----- %s", width).print();
        historyPop = (HistoryPop) new HistoryPop(getContext(), width, localhistory).createPopup();
        // Adjust-nothing input mode and a non-focusable popup leave the soft keyboard and input
        // focus with the serial-number field while the list is open.
        historyPop.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        historyPop.getPopupWindow().setFocusable(false);
        adapter = historyPop.getAdapter();
        historyPop.adapterOnClickListener(new DelLoginHistoryAdapter.DelHistoryListener() {
            @Override
            public void clickItem(int position) {
                setClick(position);
            }

            @Override
            public void delHistory(int position) {
                setDel(position);
            }
        });
    }

    /**
     * Removes the picked row's device both in the core and locally. Only the first local record
     * with that id is removed, and the dropdown row is removed by position. The dropdown closes
     * once no records remain at all, not merely when nothing matches.
     */
    private void setDel(int position) {
        if(position < localhistory.size()){
            String deviceId = localhistory.get(position);
            if(TextUtils.isEmpty(deviceId)){
                return;
            }
            // delete the history record of this device
            BitdogInterface.getInstance().exec(2059 , String.format("{\"device_id\":\"%s\"}", deviceId), 1);
            for (int j = 0; j < records.size(); j++) {
                if (deviceId.equals(records.get(j).getDeviceId())) {
                    records.remove(j);
                    break;
                }
            }
            localhistory.remove(position);
            if(records.size() == 0){
                if(historyPop != null){
                    historyPop.dismiss();
                    devicePwd.setEnabled(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the form from the picked row. The loop keeps the account and password of the last
     * record whose id starts with the picked id, so with records AB1 then AB12, picking AB1 uses
     * AB12's credentials. The password field is left untouched when that record has no password.
     */
    private void setClick(int position) {
        if(position < localhistory.size()) {
            String deviceId = localhistory.get(position);
            String psw = "", account = "";
            for (SerialLoginRecord record : records) {
                if (record.equals(deviceId) || !record.getDeviceId().startsWith(deviceId)) {
                    continue;
                }
                account = record.getAccount();
                psw = record.getPassword();
            }

            KLog.getInstance().e("SnLoginActivity----account----- %s", account).print();

            // The account and password are written after the serial number because setting it runs
            // onTextChanged, which can clear both.
            snText.setText(deviceId);
            deviceAccount.setText(account);
            snText.setSelection(deviceId.length());
            if (!TextUtils.isEmpty(psw)) {
                devicePwd.setText(psw);
            }
        }
        // The dropdown closes even when the position is out of range.
        historyPop.dismiss();
    }

    @Subscribe
    public void loginRecord(SerialLoginRecordEvent event){
        if(event == null){
            return;
        }
        KLog.getInstance().e("SnLoginActivity----historyInfo----- %s", event).print();
        if(event.getCmd() == 2058){
            if(event.getResultCode() == 0){
                if(event.getRecords() != null) {
                    records.clear();
                    records.addAll(event.getRecords());
                }
                if(records != null && records.size() > 0){
                    // The form update is handed to BitdogInterface.post rather than done directly
                    // in this handler, which EventBus runs on the posting thread.
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            snText.setText(records.get(0).getDeviceId());
                            deviceAccount.setText(records.get(0).getAccount());
                            devicePwd.setText(records.get(0).getPassword());
                        }
                    }, 3);
                }
            }else{
                handleError(event.getResultCode(), event.getCmd(), event.getRecords());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.snScan:
                Intent intent = new Intent(getActivity(), QRActivity.class);
                intent.putExtra("startMode", 116);
                startActivityForResult(intent, 6);
                break;
            case R.id.snLoginAction:
                // Inputs are trimmed and checked in the order account, password, serial number;
                // the first empty one gets a toast and focus, and the login stops there.
                account = deviceAccount.getText().toString().trim();
                password = devicePwd.getText().toString().trim();
                deviceId = snText.getText().toString().trim();
                if(TextUtils.isEmpty(account)){
                    Toast.makeText(getActivity(), R.string.account_is_null, Toast.LENGTH_SHORT).show();
                    deviceAccount.requestFocus();
                    return;
                }
                if(TextUtils.isEmpty(password)){
                    Toast.makeText(getActivity(), R.string.password_is_null, Toast.LENGTH_SHORT).show();
                    devicePwd.requestFocus();
                    return;
                }

                if(TextUtils.isEmpty(deviceId)){
                    Toast.makeText(getActivity(), R.string.inputHint, Toast.LENGTH_SHORT).show();
                    snText.requestFocus();
                    return;
                }

                // JSONObject.quote escapes each value and wraps it in quotes, so an input
                // containing a double quote is sent with that quote escaped; save is sent as 0. A
                // zero exec result means the request was accepted and the outcome arrives later as
                // a Result event. Any other result falls back to the serial-number query.
                Result result =  BitdogInterface.getInstance().exec(2054, String.format("{\"device_id\":%s,\"account\":%s,\"password\":%s,\"save\":0}", JSONObject.quote(deviceId), JSONObject.quote(account), JSONObject.quote(password)), 1);
                if(result != null && result.getExecResult() == 0){
                    showProgressDialog();
                }else{
                    // fall back to querying the device info by serial number
                    if( BitdogInterface.getInstance().exec(2039, String.format("{\"device_id\":%s}", JSONObject.quote(deviceId)), 1).getExecResult() == 0){
                        showProgressDialog();
                    }
                }
                break;
        }
    }


    @Subscribe
    public void getResult(Result result){
        if(result == null){
            return;
        }
        if(result.getCmd() == 2054){
            if (result.getExecResult() == 10015) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(getContext(), getString(R.string.device_unline));
                return;
            }
            if(result.getExecResult() == 10016){
                dismissProgressDialog();
                ToastUtils.ToastMessage(getContext(), getString(R.string.error_device));
                return;
            }
            if(result.getExecResult() == 10009 || result.getExecResult() == 2001){
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
                return;
            }
            if(result.getObj() != null && result.getObj() instanceof EqupInfo){
                dismissProgressDialog();
                EqupInfo equpInfo = (EqupInfo) result.getObj();
                if(equpInfo != null) {
                    // The typed account and password replace the device's stored ones when they
                    // differ, so playback uses what the user entered.
                    if (!TextUtils.isEmpty(account) && !account.equals(equpInfo.getLocalUser())) {
                        equpInfo.setLocalUser(account);
                    }
                    if (!TextUtils.isEmpty(password) && !password.equals(equpInfo.getLocalPwd())) {
                        equpInfo.setLocalPwd(password);
                    }
                }
                SNPlayActivity.start(getContext(), equpInfo);
            }else{
               // The progress dialog stays open here; it is dismissed when the 2039 reply arrives.
               if( BitdogInterface.getInstance().exec(2039, String.format("{\"device_id\":\"%s\"}", deviceId), 1).getExecResult() == 0){
                   showProgressDialog();
               }
            }
        }
    }

    @Subscribe
    public void getResult(SerialNumberDeviceInfoEvent event){
        if(event == null) return;

        if(event.getCmd() == 2039) {
            dismissProgressDialog();
            if(event.getResultCode() == 0){
                EqupInfo equpInfo= event.getDeviceInfo();
                if(equpInfo != null) {
                    if (!TextUtils.isEmpty(account) && !account.equals(equpInfo.getLocalUser())) {
                        equpInfo.setLocalUser(account);
                    }
                    if (!TextUtils.isEmpty(password) && !password.equals(equpInfo.getLocalPwd())) {
                        equpInfo.setLocalPwd(password);
                    }
                }
                SNPlayActivity.start(getContext(), equpInfo);
            }else{
                handleError(event.getResultCode(), event.getCmd(), event.getErrMsg());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            String result = data.getStringExtra("scan_result");
            if(!TextUtils.isEmpty(result)){
                snText.setText(result);
            }
        }
    }
}
