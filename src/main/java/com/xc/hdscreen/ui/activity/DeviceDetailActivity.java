/*
 * Shows one device's details and settings, built from an EqupInfo passed in the launching Intent.
 * It lets the user rename, regroup, share or unbind the device, edit motion-alarm schedules, and
 * reset, restart or format it. Commands go out through BitdogInterface.exec as a command number
 * plus a JSON string, and replies come back later as EventBus events to getTheResult and
 * getShareMember, which branch on the command number and update the views. Fields carry state
 * between these calls: requestDeviceInfo, setDeviceType, type and the canCloseDialog bits.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gzch.lsplat.work.mode.DeviceNativeInfo;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.Member;
import com.gzch.lsplat.work.mode.Motdata;
import com.gzch.lsplat.work.mode.Smartdata;
import com.gzch.lsplat.work.mode.event.MemberList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.AlarmTimeSelectAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DateToWeekUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.AccountPopup;
import com.xc.hdscreen.widget.pop.ChannelSelectPopup;
import com.xc.hdscreen.widget.pop.DoubleDatePickerPopup;
import com.xc.hdscreen.widget.pop.EditPopup;
import com.xc.hdscreen.widget.pop.LoginOutPop;
import com.xc.hdscreen.widget.switchbutton.SwitchButton;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the setting rows and the popups' cancel and sure buttons all reach
 * onClick, which tells the popups apart through the type field.
 */
public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_DEVICE_INFO = 2;
    /**
     * Request code for ChooseGroupActivity, matched again in onActivityResult to read back the new
     * group name.
     */
    private static final int CHANGE_DEVICE_GROUP_REQUEST = 283;
    private static final int REQUEST_SHARE_LIST = 4;
    private static final int CHANGE_DEVICE_CHANNEL_REQUEST = 1215;
    /**
     * HAS_DEVICE_INFO, DEFAULT_DEVICE_INFO and NO_DEVICE_INFO are the states of requestDeviceInfo,
     * which onResume reads to decide whether to fetch parameters again.
     */
    private static final int HAS_DEVICE_INFO = 436;
    private static final int DEFAULT_DEVICE_INFO = 447;
    private static final int NO_DEVICE_INFO = 568;
    /**
     * Values of setDeviceType that tell a 1002 reply whether it answers an alarm switch change or
     * a schedule time change.
     */
    private static final int SET_ALARM = 11;
    private static final int SET_TIME = 10;

    /**
     * The three operations that showAccountPop passes on to factoryReset, which maps 0, 1 and 2 to
     * the JSON flags factory_reset, restart and tfCardFormat.
     */
    private static final int FACTORY_RESET = 0;
    private static final int RESTART_DEVICE = 1;
    private static final int CARD_FORMAT = 2;

    /**
     * Starts as DEFAULT. The first online onResume turns it into NO and fetches. A 1001 reply
     * without motion data sets HAS, so the next resume fetches again. While it stays NO, resumes
     * skip the fetch and only set the dialog bit.
     */
    private int requestDeviceInfo = DEFAULT_DEVICE_INFO;

    private TitleView mTitle;
    private LinearLayout mDeviceInfoLl;
    private TextView mAlarmWeekTv;
    private ImageView mAlarmWeekSelectImage;
    private RelativeLayout mAlarmWeekSelect;
    private LinearLayout mAlarmWeekLl;
    private SwitchButton mSmartAlarm;
    private TextView mSmartAlarmWeekTv;
    private RelativeLayout mSmartAlarmWeekSelect;
    private LinearLayout mSmartAlarmLl;
    private TextView mStorageTotal;
    private LinearLayout mStorageTotalRelay;
    private RelativeLayout mCardFormat;
    private LinearLayout mStorageSettingLinear;
    private RelativeLayout mServicePrivilege;
    private RelativeLayout mCloudVideo;
    private LinearLayout mServiceLinear;
    private RelativeLayout mFactoryReset;
    private RelativeLayout mRestartDevice;
    private LinearLayout mAdvancedSettingLinear;
    private RecyclerView alarm_time_select_recy;
    private TextView delete_btn;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EqupInfo info;
    private ChannelSelectPopup channelSelectPopup;

    private int type;
    private LoginOutPop unBindPop;
    private EditPopup editPopup;
    private DoubleDatePickerPopup timePop;
    private AccountPopup accountPopup;

    private TextView mDeviceType;
    private TextView mSerialNumber;
    private TextView mDeviceStatus;
    private ImageView mDeviceStatusImg;
    private TextView mDeviceName;
    private LinearLayout mDeviceNameRelay;
    private TextView mDeviceGroup;
    private LinearLayout mGroupRelay;
    private TextView mDeviceShare;
    private RelativeLayout mDeviceShareRelay;
    private SwitchButton mAlarmSwitch;

    /**
     * Index of the day whose schedule is shown. It indexes both weeks and the device's per-day
     * lists, so it must stay within 0..6 for the seven-entry weeks list.
     */
    private int weekDay;
    /**
     * Set just before a 1002 command is sent and read when its reply arrives, so it holds only the
     * most recent setting request.
     */
    private int setDeviceType;
    /**
     * Set from the online flag in showContent. onResume and the alarm switch listener check it
     * before sending device commands.
     */
    private boolean isDeviceOn = false;
    /**
     * Kept in a field because the 2030 reply handler shows this name once the rename succeeds.
     */
    private String newDevicename;


    /**
     * Filled in onCreate with the weekday names, starting on Sunday, in the same order as weeksId.
     */
    private List<String> weeks = new ArrayList<>();
    private int[] weeksId = {R.string.sun, R.string.mon, R.string.tue,
            R.string.wed, R.string.thur, R.string.fri, R.string.sat};

    private AlarmTimeSelectAdapter alarmAdapter;
    private List<Motdata> motdataList;
    private DeviceNativeInfo deviceNativeInfo;
    /**
     * Bit flags: 2 is set by getTheResult or by a resume that skips the fetch, and 4 is set by
     * getShareMember. Each handler closes the progress dialog only when the other's bit is also
     * set. Nothing shown clears the bits, so once both are set every later event closes the
     * dialog.
     */
    private int canCloseDialog = 0;
    private int selectType;
    private List<Member> members;
    private boolean hasMotData = false;
    /**
     * The motion and smart time lists of the selected day, taken when a schedule row is clicked.
     */
    private List<Motdata.AlarmTime> alarmTime1;
    private List<Smartdata.SmartTime> alarmTime2;
    /**
     * Position of the schedule row being edited, saved by showTimePickerPop and used by setTime.
     */
    private int schedulId;
    /**
     * True when the clicked row came from the smart schedule. setTime reads it to decide which
     * list to edit and send.
     */
    private boolean clickSmartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        initData();
        initView();
        // Runs after initView. The views read weeks only when events or clicks arrive later, not
        // during setup.
        for (int index = 0; index < weeksId.length; index++) {
            weeks.add(getString(weeksId[index]));
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if(intent.hasExtra("equpInfo"))
                info = (EqupInfo) intent.getSerializableExtra("equpInfo");
        }

        // finish() only schedules the close, so onCreate still goes on to initView and showContent
        // after this.
        if(info==null){
            finish();
        }
    }

    protected void onResume() {
        super.onResume();

        // Category "1" hides the share row and turns off pull-to-refresh. No parameters are
        // fetched for that category.
        if(!info.getCateId().equals("1")) {
            if(isDeviceOn) {
                swipeRefreshLayout.setEnabled(true);
                // Trace: the first resume has DEFAULT, moves to NO and fetches. A later resume
                // with NO only sets bit 2, so a share-member event can still close the dialog. A
                // resume with HAS fetches again.
                if (requestDeviceInfo != DEFAULT_DEVICE_INFO && requestDeviceInfo != HAS_DEVICE_INFO) {
                    canCloseDialog |= 2;
                } else {
                    if (requestDeviceInfo == DEFAULT_DEVICE_INFO)
                        requestDeviceInfo = NO_DEVICE_INFO;
                    requestDeviceInfo();
                }
                String equpId = info.getEqupId();
                if (equpId != null) {
                    // Sent on every online resume whatever the fetch state, with the device id as
                    // its only field.
                    BitdogInterface.getInstance().exec(2033, String.format("{\"device_id\":\"%s\"}", equpId), 1);
                }
            }else{
                swipeRefreshLayout.setEnabled(false);
            }
        }else{
            mDeviceShareRelay.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * JSONObject.quote returns the string already wrapped in quotes and escaped, so those two
     * placeholders have no quotes in the format. The device id is inserted raw between literal
     * quotes.
     */
    private void requestDeviceInfo() {
        BitdogInterface.getInstance().exec(1001,
                String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":%s,\"dev_passwd\":%s}",
                        "cmd_get_param", info.getEqupId(), JSONObject.quote(info.getLocalUser()), JSONObject.quote(info.getLocalPwd())), 1);
    }

    /**
     * The boolean is formatted as a bare true or false literal for motDetOn. The progress dialog
     * opens only when exec returns 0, meaning the command was accepted; the result itself arrives
     * as a 1002 event.
     */
    private void setDeviceSetting(boolean ifOn) {
        Result otResult = BitdogInterface.getInstance().exec(1002,
                String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":%s,\"dev_passwd\":%s,\"motDetOn\":%s}",
                        "cmd_set_param", info.getEqupId(), JSONObject.quote(info.getLocalUser()), JSONObject.quote(info.getLocalPwd()), ifOn), 1);
        if (otResult.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Uses JSONObject so the name is escaped. The reply comes back as command 2030, where
     * newDevicename is shown.
     */
    private void changeDeviceName(String devicename) {
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", info.getEqupId());
            object.put("device_name", devicename);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(2030, object.toString(), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * The reply comes back as command 2031, which closes this screen on success.
     */
    private void unBindDevice() {
        Result otResult = BitdogInterface.getInstance().exec(2031, String.format("{\"device_id\":\"%s\"}", info.getEqupId()), 1);
        if (otResult.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Delivered on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTheResult(Result result) {
        // Any Result, even one for another command, marks the device-info side as done for the
        // dialog-closing check at the end.
        canCloseDialog |= 2;
        // A null event closes the dialog at once and skips the bit check below.
        if (result != null) {
            KLog.getInstance().d("requestDeviceInfo---result----%s", result).print();
            if (result.getCmd() == 1001) {
                // Stops the pull-to-refresh spinner whether the fetch worked or not.
                swipeRefreshLayout.setRefreshing(false);
                if (result.getExecResult() == 0) {
                    KLog.getInstance().d("REQUEST_DEVICE---result----%s", result).print();
                    deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                    if (deviceNativeInfo != null) {
                        motdataList = deviceNativeInfo.getMotdata();
                        KLog.getInstance().d("requestDeviceInfo---motdataList----%s", motdataList).print();
                        // With motion data, the schedule list and storage rows are filled. Without
                        // it, the state becomes HAS so the next resume fetches again, and only the
                        // alarm switch area is updated.
                        if (motdataList != null && motdataList.size() > 0) {
                            hasMotData = true;
                            updateDevicedata(deviceNativeInfo);
                            BitdogInterface.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingMotdata();
                                    refreshOther();
                                }
                            }, 3);
                        } else {
                            requestDeviceInfo = HAS_DEVICE_INFO;
                            updateDevicedata(deviceNativeInfo);
                        }
                    }
                } else if (result.getExecResult() == -1) {
                    // An exec result of -1 only shows a toast. Other non-zero results for 1001 are
                    // ignored here.
                    ToastUtils.ToastMessage(this, getString(R.string.channel_link));
                }
            } else if (result.getCmd() == 1002) {
                if (result.getExecResult() == 0) {
                    KLog.getInstance().d("SETTING_DEVICE---result----%s", result).print();
                    DeviceNativeInfo deviceInfo = (DeviceNativeInfo) result.getObj();
                    KLog.getInstance().d("SETTING_DEVICE---setDeviceType----%s", setDeviceType).print();
                    // setDeviceType tells which request this reply answers: a time change rebuilds
                    // the schedule list from the cached deviceNativeInfo, and an alarm change
                    // updates the switch from the returned info.
                    if (setDeviceType == SET_TIME) {
                        loadingMotdata();
                    } else if (setDeviceType == SET_ALARM) {
                        if (hasMotData) {
                            refreshAlarmSwitch(deviceInfo);
                        } else {
                            updateDevicedata(deviceInfo);
                        }
                    }
                } else {
                    // On a failed alarm change, the switch goes back to the last fetched motDetOn
                    // value, if a fetch has happened.
                    if (setDeviceType == SET_ALARM) {
                        if (deviceNativeInfo != null) {
                            mAlarmSwitch.setChecked(deviceNativeInfo.isMotDetOn());
                        }
                    }
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else if (result.getCmd() == 2031) {
                dismissProgressDialog();
                if (result.getExecResult() == 0) {
                    finish();
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else if (result.getCmd() == 2030) {
                dismissProgressDialog();
                if (result.getExecResult() == 0) {
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceName.setText(newDevicename);
                        }
                    }, 3);
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            }
        } else {
            dismissProgressDialog();
            return;
        }
        // Bit 4 means a share-member event has already arrived, so both sides are done.
        if ((canCloseDialog & 4) != 0) {
            dismissProgressDialog();
        }
    }

    /**
     * Shows available over total card capacity. For example, 10 available and 32 total gives
     * "10G/32G". It also reveals the storage and advanced sections, which happens only after a
     * fetch that returned motion data.
     */
    private void refreshOther() {
        String eCharCapForm = String.valueOf(deviceNativeInfo.getTfCardTotalCap()) + "G";
        String eCharCapLess = String.valueOf(deviceNativeInfo.getTfCardAvlCap()) + "G";
        String eCharCap = eCharCapLess + "/" + eCharCapForm;
        mStorageTotal.setText(eCharCap);
        mAdvancedSettingLinear.setVisibility(View.VISIBLE);
        mStorageSettingLinear.setVisibility(View.VISIBLE);
    }

    private void refreshAlarmSwitch(DeviceNativeInfo deviceInfo) {
        KLog.getInstance().d("refreshAlarmSwitch---result----%s", deviceInfo.isMotDetOn()).print();
        // The weekday schedule block is shown only while motion detection is on.
        if (deviceInfo.isMotDetOn()) {
            mAlarmSwitch.setChecked(true);
            mAlarmWeekLl.setVisibility(View.VISIBLE);
        } else {
            mAlarmSwitch.setChecked(false);
            mAlarmWeekLl.setVisibility(View.GONE);
        }
    }

    /**
     * Needs deviceNativeInfo from a 1001 reply. The adapter first gets the whole per-day list,
     * then, if the switch is on, only the selected day's time slots. If that day's list is null,
     * the whole list stays and the block's visibility is left as it was.
     */
    private void loadingMotdata() {
        alarmAdapter.setData(deviceNativeInfo.getMotdata());
        if (mAlarmSwitch.isChecked()) {
            mAlarmWeekTv.setText(weeks.get(weekDay));
            List<Motdata.AlarmTime> alarmTime = deviceNativeInfo.getMotdata().get(weekDay).getTime();
            if (alarmTime != null) {
                alarmAdapter.setData(alarmTime);
                mAlarmWeekLl.setVisibility(View.VISIBLE);
            }
        } else {
            mAlarmWeekLl.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the default thread mode, unlike getTheResult, so the text update is posted through
     * BitdogInterface rather than set directly.
     */
    @Subscribe
    public void getShareMember(MemberList memberList) {
        canCloseDialog |= 4;
        if (memberList != null) {
            if (memberList.getResultCode() == 0) {
                members = memberList.getMembers();
                String count = "0";
                // A null or empty member list shows "0".
                if (members != null && members.size() > 0) {
                    count = String.valueOf(members.size());
                }
                final String listSize = count;
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceShare.setText(listSize);
                    }
                }, 3);
            } else {
                handleError(memberList.getResultCode(), memberList.getCmd(), memberList.getErrMsg());
            }
        }
        // Bit 2 means a device result has arrived or onResume skipped the fetch.
        if ((canCloseDialog & 2) != 0) {
            dismissProgressDialog();
        }
    }

    /**
     * Handles the case where motion detection is not supported by hiding the whole device-info
     * block. Otherwise it shows the block and sets the switch to the device's current state.
     */
    private void updateDevicedata(DeviceNativeInfo deviceInfo) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                KLog.getInstance().d("updateDevicedata---result----%s", deviceInfo.isSupportMotDetOn()).print();
                if (deviceInfo.isSupportMotDetOn()) {
                    mDeviceInfoLl.setVisibility(View.VISIBLE);
                    if (deviceInfo.isMotDetOn()) {
                        mAlarmSwitch.setChecked(true);
                    } else {
                        mAlarmSwitch.setChecked(false);
                    }
                } else {
                    mDeviceInfoLl.setVisibility(View.GONE);
                }
            }
        }, 3);
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.device_detail_title);
        mDeviceType = (TextView) findViewById(R.id.device_type);
        mSerialNumber = (TextView) findViewById(R.id.serial_number);
        mDeviceStatus = (TextView) findViewById(R.id.device_status);
        mDeviceStatusImg = (ImageView) findViewById(R.id.device_status_img);
        mDeviceName = (TextView) findViewById(R.id.device_name);
        mDeviceNameRelay = (LinearLayout) findViewById(R.id.device_name_relay);
        mDeviceGroup = (TextView) findViewById(R.id.device_group);
        mGroupRelay = (LinearLayout) findViewById(R.id.group_relay);
        mDeviceShare = (TextView) findViewById(R.id.device_share);
        mDeviceShareRelay = (RelativeLayout) findViewById(R.id.device_share_relay);
        mAlarmSwitch = (SwitchButton) findViewById(R.id.alarm_switch);
        mDeviceInfoLl = (LinearLayout) findViewById(R.id.device_info_ll);
        mAlarmWeekTv = (TextView) findViewById(R.id.alarm_week_tv);
        mAlarmWeekSelectImage = (ImageView) findViewById(R.id.alarm_week_select_image);
        mAlarmWeekSelect = (RelativeLayout) findViewById(R.id.alarm_week_select);
        mAlarmWeekLl = (LinearLayout) findViewById(R.id.alarm_week_ll);
        mSmartAlarm = (SwitchButton) findViewById(R.id.smart_alarm);
        mSmartAlarmWeekTv = (TextView) findViewById(R.id.smart_alarm_week_tv);
        mSmartAlarmWeekSelect = (RelativeLayout) findViewById(R.id.smart_alarm_week_select);
        mSmartAlarmLl = (LinearLayout) findViewById(R.id.smart_alarm_ll);
        mStorageTotal = (TextView) findViewById(R.id.storage_total);
        mStorageTotalRelay = (LinearLayout) findViewById(R.id.storage_total_relay);
        mCardFormat = (RelativeLayout) findViewById(R.id.card_format);
        mStorageSettingLinear = (LinearLayout) findViewById(R.id.storage_setting_linear);
        mServicePrivilege = (RelativeLayout) findViewById(R.id.service_privilege);
        mCloudVideo = (RelativeLayout) findViewById(R.id.cloud_video);
        mServiceLinear = (LinearLayout) findViewById(R.id.service_linear);
        mFactoryReset = (RelativeLayout) findViewById(R.id.factory_reset);
        mRestartDevice = (RelativeLayout) findViewById(R.id.restart_device);
        mAdvancedSettingLinear = (LinearLayout) findViewById(R.id.advanced_setting_linear);
        swipeRefreshLayout = findViewById(R.id.device_info_refresh);

        delete_btn = (TextView) findViewById(R.id.delete_btn);

        initRecycleView();

        // Moves the refresh spinner's resting position to 24dp, converted to pixels for this
        // screen's density.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull always fetches again, whatever requestDeviceInfo holds.
                requestDeviceInfo();
            }
        });

        mDeviceNameRelay.setOnClickListener(this);
        mGroupRelay.setOnClickListener(this);
        mDeviceShareRelay.setOnClickListener(this);
        mAlarmWeekSelect.setOnClickListener(this);
        mSmartAlarm.setOnClickListener(this);
        mSmartAlarmWeekSelect.setOnClickListener(this);
        mCardFormat.setOnClickListener(this);
        mServicePrivilege.setOnClickListener(this);
        mCloudVideo.setOnClickListener(this);
        mFactoryReset.setOnClickListener(this);
        mRestartDevice.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        mTitle.setTitle(getString(R.string.device_details));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showContent();
    }


    private void initRecycleView() {
        alarm_time_select_recy =  findViewById(R.id.alarm_time_select_recy);
        alarmAdapter = new AlarmTimeSelectAdapter(this);
        alarm_time_select_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        alarm_time_select_recy.setAdapter(alarmAdapter);
        // The starting day comes from DateToWeekUtil and must fall in 0..6 to index weeks and the
        // per-day lists.
        weekDay = DateToWeekUtil.DataToWeek();
        alarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int pos, int type) {
                // Row type 1 edits the motion schedule and any other type edits the smart
                // schedule. The flag is recorded so setTime later sends the matching list. Both
                // branches read deviceNativeInfo, so they assume a fetch has already filled it.
                if (type == 1) {
                    clickSmartTime = false;
                    alarmTime1 = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null) {
                        String motst = alarmTime1.get(pos).getMotst();
                        String motet = alarmTime1.get(pos).getMotet();
                        showTimePickerPop(motst, motet, pos);
                    }
                } else {
                    clickSmartTime = true;
                    alarmTime2 = deviceNativeInfo.getSmartdata().get(weekDay).getTime();
                    if (alarmTime2 != null) {
                        String smartst = alarmTime2.get(pos).getSmartst();
                        String smartet = alarmTime2.get(pos).getSmartet();
                        showTimePickerPop(smartst, smartet, pos);
                    }
                }
            }
        });
    }

    private void showContent() {
        mDeviceType.setText(info.getDeviceDetatilType());
        mSerialNumber.setText(info.getEqupId());
        // Only the string "1" counts as online. Any other value, including null, counts as
        // offline.
        if ("1".equals(info.getIfOnLine())) {
            isDeviceOn = true;
            mDeviceStatus.setText(getString(R.string.device_online));
            mDeviceStatusImg.setBackgroundResource(R.drawable.device_online_status);
        } else {
            isDeviceOn = false;
            mDeviceStatus.setText(getString(R.string.device_offline));
            mDeviceStatusImg.setBackgroundResource(R.drawable.device_offline_status);
        }
        mDeviceName.setText(info.getDeviceName());
        mDeviceGroup.setText(info.getCateName());

        if(info.getCateId().equals("1")){

        }

        // User toggles reach the device only when it is online. Offline, only a toast is shown,
        // and the switch keeps its new position.
        mAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (!isDeviceOn) {
                    ToastUtils.ToastMessage(DeviceDetailActivity.this, getString(R.string.device_is_off));
                } else {
                    setDeviceType = SET_ALARM;
                    setDeviceSetting(isChecked);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alarm_week_select:
                selectType = 2;
                showChannelPop(selectType, weeks);
                break;
            case R.id.card_format:
                showAccountPop(CARD_FORMAT);
                break;
            case R.id.factory_reset:
                showAccountPop(FACTORY_RESET);
                break;
            case R.id.restart_device:
                showAccountPop(RESTART_DEVICE);
                break;
            case R.id.group_relay:
                if (!info.getCateId().equals("1")) {
                    Intent intent = new Intent(DeviceDetailActivity.this, ChooseGroupActivity.class);
                    intent.putExtra("check_type", 1);
                    intent.putExtra("group_name", mDeviceGroup.getText());
                    intent.putExtra("equip_id", info.getEqupId());
                    startActivityForResult(intent, CHANGE_DEVICE_GROUP_REQUEST);
                }
                break;
            case R.id.device_name_relay:
                showEditPop();
                break;
            case R.id.device_share_relay:
                Action.startDeviceShareMemberActivity(this, info);
                break;
            case R.id.delete_btn:
                showUnBindPop();
                break;
            // The cancel and sure buttons come from whichever popup is open. type, set when that
            // popup was opened, says which one: 1 unbind, 2 rename, 4 time picker.
            case R.id.cancel:
                if (type == 1) {
                    unBindPop.dismiss();
                } else if (type == 2) {
                    editPopup.dismiss();
                }
                break;
            case R.id.sure:
                if (type == 1) {
                    unBindDevice();
                    unBindPop.dismiss();
                } else if (type == 2) {
                    newDevicename = editPopup.getEditText();
                    // An empty name keeps the popup open with a hint. A name equal to the current
                    // one closes it without sending anything.
                    if (TextUtils.isEmpty(newDevicename)) {
                        Toast.makeText(this, R.string.change_dev_name_tips, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mDeviceName.getText().toString().equals(newDevicename)) {
                        editPopup.dismiss();
                        return;
                    }
                    changeDeviceName(newDevicename);
                    editPopup.dismiss();
                } else if (type == 4) {
                    // The popup is dismissed before setTime reads its start and end texts.
                    timePop.dismiss();
                    setTime();
                }
                break;

        }
    }

    /**
     * Credentials go in through put, so JSONObject escapes them. Channel 0 is targeted. The exec
     * result is not checked: the dialog always opens and the screen always closes after
     * deviceRestartEnd's delay, for all three operations.
     */
    private void factoryReset(final int reset) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", info.getLocalUser());
            jsonObject.put("device_id", info.getEqupId());
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", info.getLocalPwd());
            jsonObject.put("channel", 0);
            if (reset == 0) {
                jsonObject.put("factory_reset", true);
            } else if (reset == 1) {
                jsonObject.put("restart", true);
            } else if (reset == 2) {
                jsonObject.put("tfCardFormat", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002, jsonObject.toString(), 1);
        showProgressDialog();
        deviceRestartEnd();
    }

    /**
     * Waits for the device to apply the command, then drops its session and closes this screen.
     */
    private void deviceRestartEnd() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Waits 8 seconds. If interrupted, it logs the exception and carries on to
                    // close anyway.
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // finish and the session removal run on the UI thread, not on this worker thread.
                DeviceDetailActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
                        finish();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Edits the time slot at schedulId in the list returned for the selected day, then sends that
     * day's whole list as the time array with week_day. If the list is null or motion detection is
     * off, the array is sent empty. For example, with motion off, time is [].
     */
    private void setTime() {
        setDeviceType = SET_TIME;
        String startTime = timePop.getStartTimeText();
        String endTime = timePop.getEndTimeText();
        List<Motdata.AlarmTime> motTime = new ArrayList<>();
        List<Smartdata.SmartTime> smartTime = new ArrayList<>();
        if (!clickSmartTime) {
            // The smart branch below also checks isMotDetOn, not a separate smart flag.
            if (deviceNativeInfo.getMotdata() != null && deviceNativeInfo.isMotDetOn()) {
                motTime = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                motTime.get(schedulId).setMotst(startTime);
                motTime.get(schedulId).setMotet(endTime);
                hasMotData = true;
            }
        } else {
            if (deviceNativeInfo.getSmartdata() != null && deviceNativeInfo.isMotDetOn()) {
                smartTime = deviceNativeInfo.getSmartdata().get(weekDay).getTime();
                smartTime.get(schedulId).setSmartst(startTime);
                smartTime.get(schedulId).setSmartet(endTime);
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", info.getEqupId());
            object.put("dev_username", info.getLocalUser());
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            if (clickSmartTime) {
                JSONArray smarttime = new JSONArray();
                for (int i = 0; i < smartTime.size(); i++) {
                    JSONObject smartTimesObject = new JSONObject();
                    smartTimesObject.put("smartst", smartTime.get(i).getSmartst());
                    smartTimesObject.put("smartet", smartTime.get(i).getSmartet());
                    smarttime.put(smartTimesObject);
                }
                object.put("time", smarttime);
            } else {
                JSONArray motTimes = new JSONArray();
                for (int i = 0; i <  motTime.size(); i++) {
                    JSONObject motTimesObject = new JSONObject();
                    motTimesObject.put("motst",  motTime.get(i).getMotst());
                    motTimesObject.put("motet",  motTime.get(i).getMotet());
                    motTimes.put(motTimesObject);
                }
                object.put("time", motTimes);
            }
            object.put("channel_id", 0);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", 0);
            object.put("week_day", weekDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result otResult = BitdogInterface.getInstance().exec(1002, object.toString(), 1);
        if (otResult.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * type 1 routes the popup's sure button to unBindDevice in onClick.
     */
    private void showUnBindPop() {
        type = 1;
        unBindPop = (LoginOutPop) new LoginOutPop(this).createPopup();
        unBindPop.setContentText(getString(R.string.ensuredelete))
                .sureTextOnClickListener(this);
        unBindPop.showAtLocation(findViewById(R.id.device_detail_layout), Gravity.CENTER, 0, 0);
    }

    /**
     * Saves the row position for setTime and sets type 4 so the sure button reaches setTime.
     */
    private void showTimePickerPop(String startTime, String endTime, int schedulId) {
        type = 4;
        this.schedulId = schedulId;
        timePop = (DoubleDatePickerPopup) new DoubleDatePickerPopup(this, startTime, endTime).createPopup();
        timePop.sureTextOnClickListener(this);
        timePop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    private void showAccountPop(final int reset) {
        // A second tap while the credential popup is open does nothing.
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        accountPopup = (AccountPopup) new AccountPopup(this).createPopup();
        accountPopup.setTitleText(info.getEqupId());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed. The operation runs only when they exactly match the
                // locally stored user and password. Either field empty shows the same paw_null
                // message and focuses that field.
                String account = accountPopup.getAccount().trim();
                String password = accountPopup.getPassword().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.ToastMessage(DeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.account).requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.ToastMessage(DeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.password).requestFocus();
                } else if (account.equals(info.getLocalUser()) && password.equals(info.getLocalPwd())) {
                    factoryReset(reset);
                } else {
                    ToastUtils.ToastMessage(DeviceDetailActivity.this, getString(R.string.error_device));
                }
            }
        });
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        }
    }


    /**
     * The selectType parameter shadows the field of the same name, and the listener captures the
     * parameter. Only value 2 changes the day, then reloads the list for it.
     */
    private void showChannelPop(int selectType, final List<String> items) {
        channelSelectPopup = (ChannelSelectPopup) new ChannelSelectPopup(DeviceDetailActivity.this, items).createPopup();
        channelSelectPopup.setTitleText(getString(R.string.week));
        channelSelectPopup.showAtAnchorView(
                findViewById(R.id.device_detail_layout), 0, 0);
        channelSelectPopup.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {

            @Override
            public void onItemClick(int id) {
                channelSelectPopup.dismiss();
                if (selectType == 2) {
                    // id indexes items, the seven-entry weeks list, so it also serves as the
                    // weekday index.
                    weekDay = id;
                    mAlarmWeekTv.setText(items.get(id));
                    loadingMotdata();
                }
            }
        });
    }

    /**
     * type 2 routes sure to the rename branch of onClick. The edit box starts with the current
     * name, so pressing sure without changes does nothing.
     */
    private void showEditPop() {
        type = 2;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.dev_name));
        editPopup.setEditHint(getString(R.string.change_dev_name_tips));
        editPopup.setNameEdit(mDeviceName.getText().toString());
        editPopup.sureTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHANGE_DEVICE_GROUP_REQUEST:
                // ChooseGroupActivity returns the new group name under change_group_only. A
                // cancelled or empty result leaves the shown group as it was.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String groupName = data.getStringExtra("change_group_only");
                    if (groupName != null) {
                        mDeviceGroup.setText(groupName);
                    }
                }
                break;
        }
    }
}
