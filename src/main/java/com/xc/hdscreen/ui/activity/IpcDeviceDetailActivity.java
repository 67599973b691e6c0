/*
 * Shows one device's details and lets the user change several settings. These are its name, group,
 * alarm switch (sent as motDetOn) and per-day schedule, stream coding parameters, image push, and
 * playback stream and video type; the user can also format the card, restart, factory reset or
 * unbind the device. The EqupInfo from the launching intent fills the static fields. On resume,
 * for devices whose category id isn't "1", a cmd_get_param request (command 1001) goes out when
 * the device is online. Replies come back as EventBus Result events to getTheResult, which
 * branches on the command number. All cmd_set_param requests share command 1002, so setDeviceType
 * must name the pending setting before the request is sent. The deviceNativeInfo from the 1001
 * reply is the shared model that the schedule list, storage line and coding section read.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gzch.lsplat.work.mode.DeviceNativeInfo;
import com.gzch.lsplat.work.mode.DeviceStream;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.FrameRate;
import com.gzch.lsplat.work.mode.Member;
import com.gzch.lsplat.work.mode.Motdata;
import com.gzch.lsplat.work.mode.Smartdata;
import com.gzch.lsplat.work.mode.StreamEnable;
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
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情
 */
public class IpcDeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Widgets bound in initView; most rows route their clicks to this activity's onClick, while
     * the switches and seek bar get their own listeners.
     */
    private TitleView mTitle;
    private TextView mDeviceType;
    private TextView mSerialNumber;
    private TextView mDeviceStatus;
    private ImageView mDeviceStatusImg;
    private TextView mDeviceName;
    private LinearLayout mDeviceNameRelay;
    private TextView mDeviceGroup;

    /**
     * Shown only when the device reports isSupportMotDetOn, which updateDevicedata checks on each
     * parameter reply that reaches it.
     */
    private LinearLayout mDeviceInfoLl;
    private LinearLayout mGroupRelay;
    private View mDeviceShareView;
    private TextView mDeviceShare;
    private RelativeLayout mDeviceShareRelay;
    private SwitchButton mAlarmSwitch;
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
    private View mServiceLineView;
    private RelativeLayout mCloudVideo;
    private LinearLayout mServiceLinear;
    private RelativeLayout mFactoryReset;
    private RelativeLayout mRestartDevice;
    private LinearLayout mAdvancedSettingLinear;
    private LinearLayout mDevicePushImage;
    private SwitchButton mPushSwitch;
    /**
     * Enabled in onResume only for online devices; a pull re-sends the 1001 request, and
     * getTheResult stops the spinner when any 1001 reply arrives.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Device record passed under the "equpInfo" extra; initData closes the screen when it is
     * absent, and the requests below take the device id and local credentials from it.
     */
    private EqupInfo info;

    /**
     * Operation codes for showAccountPop. The first three become the factory_reset, restart or
     * tfCardFormat flag in factoryReset, while CKECK_PWD sends the entered pair as new local
     * credentials under command 2036 instead.
     */
    private static final int FACTORY_RESET = 0;
    private static final int RESTART_DEVICE = 1;
    private static final int CARD_FORMAT = 2;
    private static final int CKECK_PWD = 3;
    private static final int REQUEST_SHARE_LIST = 4;
    /**
     * Values held in setDeviceType while a 1002 request is pending. They overlap numerically with
     * the POP_ codes, but the two sets live in different variables and are never compared with
     * each other.
     */
    private static final int SET_TIME = 10;
    private static final int SET_ALARM = 11;
    private static final int SET_CODE_STREAM = 12;
    private static final int SET_CODE_ENABLE = 13;
    private static final int SET_CARD_FORMAT = 14;
    private static final int SET_PUSH_IMAGE = 20;

    /**
     * Type codes for showCodingFormatPop, choosing both the popup title and what a picked row
     * does.
     */
    private static final int POP_CODE_FORMAT_SHOW = 10;
    private static final int POP_CODE_TYPE_SHOW = 11;
    private static final int POP_RESOLUTION_SHOW = 12;
    private static final int POP_QUALITY_SHOW = 13;
    private static final int POP_REPLAY_CODE_TYPE_SHOW = 14;
    private static final int POP_REPLAY_VIDEO_TYPE_SHOW = 15;

    /**
     * Sentinel states for requestDeviceInfo, compared only for equality.
     */
    private static final int HAS_DEVICE_INFO = 436;
    private static final int NO_DEVICE_INFO = 568;
    private static final int DEFAULT_DEVICE_INFO = 447;
    //记录该设备最后获取的状态
    private int requestDeviceInfo = DEFAULT_DEVICE_INFO;

    /**
     * Request code for ChooseGroupActivity, matched in onActivityResult.
     */
    private static final int CHANGE_DEVICE_GROUP_REQUEST = 283;
    private static final int CHANGE_DEVICE_CHANNEL_REQUEST = 1215;
    //设备类型和所需参数
    private DeviceNativeInfo deviceNativeInfo;
    //此变量记录该设备类型，用来判断点击了那个设置按钮
    private int setDeviceType;

    //当前提交的通道
    private int streamPosition = 0;

    //修改后的设备名称
    private String newDevicename;
    //编码格式
    private List<DeviceStream> stream;
    //通过这个请求参数，进行处理
    private int type;

    /**
     * Bit flags shared by the two EventBus handlers: getTheResult sets bit 2 and getShareMember
     * sets bit 4, and each closes the progress dialog once the other's bit is set. Example: share
     * list first gives 4 and the dialog stays; the next Result makes it 6, and (6 & 4) != 0 closes
     * it. Nothing here clears the bits.
     */
    private int canCloseDialog = 0;

    /**
     * Set in showContent from getIfOnLine being "1". It gates pull-to-refresh and the parameter
     * request in onResume, and when false the alarm switch sends nothing.
     */
    private boolean isDeviceOn = false;

    /**
     * Becomes true when a 1001 reply carries a non-empty motdata list or when setTime edits a
     * motdata row. The SET_ALARM reply shows the week row and refills the list only when it is
     * set.
     */
    private boolean hasMotData = false;

    /**
     * Schedule list from the last 1001 reply; it is used only to decide whether schedule data
     * exists.
     */
    private List<Motdata> motdataList;

    /**
     * Playback stream label, filled after a 4007 success from codingType at index replayCodeId.
     */
    private TextView code_stream_tv;

    /**
     * Rows picked in the playback popups. replayVideoTypeId starts as the stored video type from
     * info, where 1 selects the first label. A popup pick overwrites it with the 0-based row,
     * which is why the 4008 handler adds 1 before saving.
     */
    private int replayCodeId;
    private int replayVideoTypeId;
    /**
     * Share members from the last MemberList; only their count is displayed.
     */
    private List<Member> members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_device_detail);
        // Views are bound before initData, because showContent at the end of initData writes into
        // them and installs the switch listeners.
        initView();
        initData();
    }

    /**
     * Binds the widgets, registers this activity as the click listener for the clickable rows, and
     * sets up the title buttons, the schedule list and pull-to-refresh.
     */
    private void initView() {
        mTitle = (TitleView) findViewById(R.id.device_detail_title);
        mDeviceType = (TextView) findViewById(R.id.device_type);
        mSerialNumber = (TextView) findViewById(R.id.serial_number);
        mDeviceStatus = (TextView) findViewById(R.id.device_status);
        mDeviceStatusImg = (ImageView) findViewById(R.id.device_status_img);
        mDeviceName = (TextView) findViewById(R.id.device_name);
        mDeviceNameRelay = findViewById(R.id.device_name_relay);
        mDeviceGroup = (TextView) findViewById(R.id.device_group);
        mGroupRelay = findViewById(R.id.group_relay);
        mDeviceShareView = findViewById(R.id.device_share_view);
        mDeviceShare = (TextView) findViewById(R.id.device_share);
        mDeviceShareRelay = findViewById(R.id.device_share_relay);
        mAlarmSwitch = findViewById(R.id.alarm_switch);
        mDeviceInfoLl = findViewById(R.id.device_info_ll);
        mAlarmWeekTv = (TextView) findViewById(R.id.alarm_week_tv);
        mAlarmWeekSelectImage = findViewById(R.id.alarm_week_select_image);
        mAlarmWeekSelect = findViewById(R.id.alarm_week_select);
        mAlarmWeekLl = findViewById(R.id.alarm_week_ll);
        mSmartAlarm = findViewById(R.id.smart_alarm);
        mSmartAlarmWeekTv = (TextView) findViewById(R.id.smart_alarm_week_tv);
        mSmartAlarmWeekSelect = findViewById(R.id.smart_alarm_week_select);
        mSmartAlarmLl = findViewById(R.id.smart_alarm_ll);
        mStorageTotal = (TextView) findViewById(R.id.storage_total);
        mStorageTotalRelay = findViewById(R.id.storage_total_relay);
        mCardFormat = findViewById(R.id.card_format);
        mStorageSettingLinear = findViewById(R.id.storage_setting_linear);
        mServicePrivilege = findViewById(R.id.service_privilege);
        mServiceLineView = findViewById(R.id.service_line_view);
        mCloudVideo = findViewById(R.id.cloud_video);
        mServiceLinear = findViewById(R.id.service_linear);
        mFactoryReset = findViewById(R.id.factory_reset);
        mRestartDevice = findViewById(R.id.restart_device);
        mAdvancedSettingLinear = findViewById(R.id.advanced_setting_linear);
        swipeRefreshLayout = findViewById(R.id.device_info_refresh);

        // The playback and coding widgets are declared further down the class but bound here with
        // the rest, before any code reads them.
        playback_coding_linear = findViewById(R.id.playback_coding_linear);
        code_stream_tv = (TextView) findViewById(R.id.code_stream_tv);
        playback_type_linear = findViewById(R.id.playback_type_linear);
        playback_type_choose_tv = (TextView) findViewById(R.id.playback_type_choose_tv);

        mAllCodingLinear = (LinearLayout) findViewById(R.id.coding_linear);
        encoding_format_rel = findViewById(R.id.encoding_format_rel);
        encoding_format_id = (TextView) findViewById(R.id.encoding_format_id);
        h264_ll = findViewById(R.id.h264_ll);
        h264_check_tv = (TextView) findViewById(R.id.h264_check_tv);
        h264_switch = (SwitchButton) findViewById(R.id.h264_switch);
        coding_type_rel = findViewById(R.id.coding_type_rel);
        h264_type_tv = (TextView) findViewById(R.id.h264_type_tv);
        resolution_rel = findViewById(R.id.resolution_rel);
        resolution_tv = (TextView) findViewById(R.id.resolution_tv);
        graphics_quality_rel = findViewById(R.id.graphics_quality_rel);
        graphics_quality_tv = (TextView) findViewById(R.id.graphics_quality_tv);
        rate_seekbar = (SeekBar) findViewById(R.id.rate_seekbar);
        rate_tv = (TextView) findViewById(R.id.rate_tv);
        mDevicePushImage = (LinearLayout) findViewById(R.id.device_push_image);
        mPushSwitch = (SwitchButton) findViewById(R.id.push_switch);

        // Only the coding rows that open popups share onClick; h264_switch and rate_seekbar get
        // their own listeners each time showCodingParams runs.
        encoding_format_rel.setOnClickListener(this);
        coding_type_rel.setOnClickListener(this);
        resolution_rel.setOnClickListener(this);
        graphics_quality_rel.setOnClickListener(this);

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

        playback_coding_linear.setOnClickListener(this);
        playback_type_linear.setOnClickListener(this);

        mTitle.setTitle(getString(R.string.device_details));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出activity
                finish();
            }
        });
        // The right title text is the delete action; it opens the unbind confirmation, whose
        // buttons come back through onClick with type 1.
        mTitle.setTitleRightText(getString(R.string.delete));
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnBindPop();
            }
        });

        initRecycleView();
        //初始化下拉刷新
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // A pull re-sends the parameter request; the reply path, not this listener, stops the
        // refresh spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDeviceInfo();
            }
        });
    }

    /**
     * Reads the device record from the intent, loads the string arrays used as labels and popup
     * rows, then fills the static part of the screen.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("equpInfo")) {
            info = (EqupInfo) intent.getSerializableExtra("equpInfo");
        }
        KLog.getInstance().d("requestDeviceInfo---info----%s", info).print();
        // Without a device record nothing here can be shown or requested, so the screen closes
        // before any array or view is touched.
        if (info == null) {
            finish();
            return;
        }
        // codeFormatId is indexed by stream position and weeks by weekDay and the week popup row.
        // The playback stream list (codingType) is indexed by replayCodeId.
        codeFormatId = getResources().getStringArray(R.array.codeformat_array);
        replayCodeFormatId = getResources().getStringArray(R.array.replay_codeformat_array);
        qualityId = getResources().getStringArray(R.array.quality_array);
        weeksId = getResources().getStringArray(R.array.week_array);
        // The lists are filled by appending, so they hold one copy of each array as long as
        // initData runs once per onCreate.
        weeks.addAll(Arrays.asList(weeksId));
        replayVideos = getResources().getStringArray(R.array.replay_video_type_array);
        replayVideoTypes.addAll(Arrays.asList(replayVideos));
        // The codingType field holds the playback stream labels; onClick and setCodeType use a
        // local of the same name for the device's code types instead.
        codingType.addAll(Arrays.asList(replayCodeFormatId));
        showContent();
    }

    /**
     * Runs on each return to the screen. For devices whose category id isn't "1", it shows the
     * share row, requests parameters when online and sends command 2033 with the device id.
     * Category "1" devices instead get their playback rows made non-interactive.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!info.getCateId().equals("1")) {
            showShare();
            if (isDeviceOn) {
                swipeRefreshLayout.setEnabled(true);
                // The first visit moves DEFAULT to NO_DEVICE_INFO and requests; a reply without
                // schedule data sets HAS_DEVICE_INFO, so the next resume asks again. Example:
                // first resume 447 → 568 and request; if that reply had motdata the state stays
                // 568, and later resumes skip the request and only mark bit 2.
                if (requestDeviceInfo == DEFAULT_DEVICE_INFO || requestDeviceInfo == HAS_DEVICE_INFO) {
                    if (requestDeviceInfo == DEFAULT_DEVICE_INFO) {
                        requestDeviceInfo = NO_DEVICE_INFO;
                    }
                    requestDeviceInfo();
                } else {
                    // A skipped request counts as the Result side being done, so a later
                    // share-list event can close the dialog on its own.
                    canCloseDialog = canCloseDialog | 2;
                }
            } else {
                // Offline devices cannot be pulled to refresh, since no parameter request would be
                // sent for them.
                swipeRefreshLayout.setEnabled(false);
            }

            // The 2033 request goes out on each resume when the id is known; getTheResult has no
            // branch for command 2033.
            String equId = info.getEqupId();
            if (equId != null)
                BitdogInterface.getInstance().exec(2033, String.format("{\"device_id\":\"%s\"}", equId), 1);
        } else {
            // Child index 2 of each playback row is hidden, and both rows stop taking clicks; the
            // layout must keep that child at index 2.
            playback_coding_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.setFocusable(false);
            playback_type_linear.setClickable(false);
            playback_coding_linear.setClickable(false);
            swipeRefreshLayout.setClickable(false);
        }
    }

    /**
     * Sends cmd_get_param as command 1001. JSONObject.quote wraps and escapes the local user and
     * password so they embed as JSON strings, while device_id is placed between literal quotes as
     * is. The reply arrives later in getTheResult.
     */
    private void requestDeviceInfo() {
        BitdogInterface.getInstance().exec(1001,
                String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":%s,\"dev_passwd\":%s}",
                        "cmd_get_param", info.getEqupId(), JSONObject.quote(info.getLocalUser()), JSONObject.quote(info.getLocalPwd())), 1);
    }

    /**
     * Sends the alarm switch state as motDetOn in a cmd_set_param request (command 1002). The
     * progress dialog opens only when exec returns 0, and the 1002 reply handler closes it. The
     * caller sets setDeviceType to SET_ALARM first.
     */
    private void setDeviceSetting(boolean setType) {
        Result result = BitdogInterface.getInstance().exec(1002,
                String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":%s,\"dev_passwd\":%s,\"motDetOn\":%s}",
                        "cmd_set_param", info.getEqupId(), JSONObject.quote(info.getLocalUser()), JSONObject.quote(info.getLocalPwd()), setType), 1);
        if (result.getExecResult() == 0)
            showProgressDialog();
    }

    /**
     * Same request shape as setDeviceSetting but carrying push_image; the caller sets
     * SET_PUSH_IMAGE first so the reply updates mPushSwitch.
     */
    private void setPushImageSetting(boolean setType) {
        Result result = BitdogInterface.getInstance().exec(1002,
          String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":%s,\"dev_passwd\":%s,\"push_image\":%s}",
            "cmd_set_param", info.getEqupId(), JSONObject.quote(info.getLocalUser()), JSONObject.quote(info.getLocalPwd()), setType), 1);
        if (result.getExecResult() == 0)
          showProgressDialog();
    }

    /**
     * Builds the payload with JSONObject so the name is escaped, then sends command 2030. On
     * success the 2030 branch writes newDevicename, which onClick stored before calling, into the
     * name label.
     */
    private void changeDeviceName(String name) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("device_id", info.getEqupId());
            obj.put("device_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(2030, obj.toString(), 1);
        if (result.getExecResult() == 0)
            showProgressDialog();
    }

    /**
     * Sends command 2031 with the device id; a successful 2031 reply closes this screen.
     */
    private void unBindDevice() {
        Result result = BitdogInterface.getInstance().exec(2031,
                String.format("{\"device_id\":\"%s\"}", info.getEqupId()), 1);
        //成功请求则显示等待框
        if (result.getExecResult() == 0)
            showProgressDialog();
    }

    /**
     * eventBus 回调监听
     *
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTheResult(final Result result) {
        // Marks the Result side done for the shared dialog-closing check before anything else,
        // including the null case.
        canCloseDialog = canCloseDialog | 2;
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("requestDeviceInfo---result----%s", result).print();
        // 2036 replies come from the CKECK_PWD account popup; success shows a toast and closes the
        // screen.
        if (result.getCmd() == 2036) {
            KLog.getInstance().e("PreviewFragment----changeDvicePwd--result--- %s", result).print();
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.action_success));
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 1001) {
            //请求到数据，取消刷新
            swipeRefreshLayout.setRefreshing(false);
            if (result.getExecResult() == 0) {
                KLog.getInstance().d("REQUEST_DEVICE---result----%s", result).print();
                // Replaces the shared model that the schedule, storage and coding views read and
                // that later setting replies merge into.
                deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                if (deviceNativeInfo != null) {
                    motdataList = deviceNativeInfo.getMotdata();
                    KLog.getInstance().d("requestDeviceInfo---motdataList----%s", motdataList).print();
                    // Only a non-empty schedule unlocks the full refresh: alarm switch, schedule
                    // list, storage line and coding section. Without it only the alarm row is
                    // updated and the state becomes HAS_DEVICE_INFO, so the next resume requests
                    // again.
                    if (motdataList != null && motdataList.size() > 0) {
                        //标记已获取到报警时间数据
                        hasMotData = true;
                        // The UI work is wrapped in a Runnable handed to BitdogInterface.post with
                        // argument 3. The coding section is built only when the reply lists at
                        // least one stream.
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                updateDevicedata(deviceNativeInfo);
                                loadingMotdata();
                                refreshOther(false);
                                deviceStreams = deviceNativeInfo.getStream();
                                if (deviceStreams != null && deviceStreams.size() != 0)
                                    showCodingParams();

                            }
                        }, 3);
                    } else {
                        requestDeviceInfo = HAS_DEVICE_INFO;
                        updateDevicedata(deviceNativeInfo);
                    }
                }
            } else if (result.getExecResult() == 402) {
                // Exec result 402 opens the account popup in CKECK_PWD mode, whose confirm sends
                // the entered pair as command 2036.
                showAccountPop(CKECK_PWD);
            } else if (result.getExecResult() == 401 || result.getExecResult() == 442) {
                // Results 401 and 442 drop the native session for this device id and show nothing
                // to the user.
                NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
            } else if (result.getExecResult() == -1) {
                ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));
            }
        } else if (result.getCmd() == 1002) {
            // Command 1002 answers every cmd_set_param request sent here, so the pending kind is
            // told apart by setDeviceType. Each branch resets it to -1 after matching.
            if (result.getExecResult() == 0) {
                KLog.getInstance().d("SETTING_DEVICE---result----%s", result).print();
                // This local shadows the field: below, this.deviceNativeInfo is the stored model
                // and the bare name is the reply. Reply parts are copied in only when present.
                DeviceNativeInfo deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                KLog.getInstance().d("SETTING_DEVICE---setDeviceType----%s", setDeviceType).print();
                // A reply flagged isReStart goes to deviceRestartEnd, which keeps the progress
                // dialog up and closes the screen after the countdown; none of the setDeviceType
                // branches run.
                if (deviceNativeInfo != null && deviceNativeInfo.isReStart()) {
                    deviceRestartEnd();
                    return;
                }
                dismissProgressDialog();
                //处理设置设备返回的值
                if (setDeviceType == SET_TIME) {
                    setDeviceType = -1;
                    // SET_TIME: a non-empty returned schedule replaces the stored one and the list
                    // is redrawn for the selected weekDay.
                    if (deviceNativeInfo.getMotdata() != null && deviceNativeInfo.getMotdata().size() > 0) {
                        this.deviceNativeInfo.setMotdata(deviceNativeInfo.getMotdata());
                        List<Motdata.AlarmTime> alarmTimes = this.deviceNativeInfo.getMotdata().get(weekDay).getTime();
                        alarmAdapter.setData(alarmTimes);
                    }
                } else if (setDeviceType == SET_ALARM) {
                    setDeviceType = -1;
                    if (deviceNativeInfo.getMotdata() != null && deviceNativeInfo.getMotdata().size() > 0)
                        this.deviceNativeInfo.setMotdata(deviceNativeInfo.getMotdata());
                    // The on/off flag is copied from the reply, so the switch ends up showing the
                    // state the device returned.
                    this.deviceNativeInfo.setMotDetOn(deviceNativeInfo.isMotDetOn());
                    if (this.deviceNativeInfo.isMotDetOn()) {
                        mAlarmSwitch.setChecked(true);
                        // The week row and list appear only if schedule data has been seen;
                        // otherwise the row stays hidden even with the alarm on.
                        if (hasMotData) {
                            mAlarmWeekTv.setText(weeks.get(weekDay));
                            mAlarmWeekLl.setVisibility(View.VISIBLE);
                            List<Motdata.AlarmTime> alarmTimes = this.deviceNativeInfo.getMotdata().get(weekDay).getTime();
                            alarmAdapter.setData(alarmTimes);
                            showCodingParams();
                        } else
                            mAlarmWeekLl.setVisibility(View.GONE);
                    } else {
                        mAlarmSwitch.setChecked(false);
                        mAlarmWeekLl.setVisibility(View.GONE);
                    }
                } else if (setDeviceType == SET_CODE_STREAM) {
                    // Both coding replies first redraw the schedule list from the stored model,
                    // then copy in the returned stream (and, for SET_CODE_ENABLE, enable) data and
                    // rebuild the coding section.
                    setDeviceType = -1;
                    List<Motdata.AlarmTime> alarmTimes = this.deviceNativeInfo.getMotdata().get(weekDay).getTime();
                    alarmAdapter.setData(alarmTimes);
                    if (deviceNativeInfo.getStream() != null && deviceNativeInfo.getStream().size() > 0)
                        this.deviceNativeInfo.setStream(deviceNativeInfo.getStream());
                    showCodingParams();
                } else if (setDeviceType == SET_CODE_ENABLE) {
                    setDeviceType = -1;
                    List<Motdata.AlarmTime> alarmTimes = this.deviceNativeInfo.getMotdata().get(weekDay).getTime();
                    alarmAdapter.setData(alarmTimes);
                    if (deviceNativeInfo.getEnable() != null)
                        this.deviceNativeInfo.setEnable(deviceNativeInfo.getEnable());
                    if (deviceNativeInfo.getStream() != null && deviceNativeInfo.getStream().size() > 0)
                        this.deviceNativeInfo.setStream(deviceNativeInfo.getStream());
                    showCodingParams();
                } else if (setDeviceType == SET_CARD_FORMAT) {
                    setDeviceType = -1;
                    // After a card format the storage line shows the total as the available
                    // amount, e.g. "32G/32G".
                    refreshOther(true);
                } else if (setDeviceType == SET_PUSH_IMAGE) {
                    // The push switch is set from the reply's isPushImage, and a null reply object
                    // leaves it off.
                    setDeviceType = -1;
                    if (deviceNativeInfo != null && deviceNativeInfo.isPushImage())
                        mPushSwitch.setChecked(true);
                    else
                        mPushSwitch.setChecked(false);
                }
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 2031) {
            // Unbind reply: the dialog closes and success closes the screen.
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 2030) {
            dismissProgressDialog();
            // Rename reply: the label shows newDevicename, the exact text that was sent.
            if (result.getExecResult() == 0)
                //设置成功后，进行刷新界面
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceName.setText(newDevicename);
                    }
                }, 3);
            else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 4007) {
            dismissProgressDialog();
            // Playback stream reply: the label comes from codingType at replayCodeId, the row
            // picked in the popup, and the same index is saved on info.
            if (result.getExecResult() == 0) {
                //设置成功后，进行刷新界面
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        code_stream_tv.setText(codingType.get(replayCodeId));
                        info.setReplay_data_rate(replayCodeId);
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 4008) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                //设置成功后，进行刷新界面
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Here replayVideoTypeId is the 0-based row: row 0 shows the first label
                        // and any other row the second. The saved type is row + 1, e.g. row 1 is
                        // saved as 2.
                        if (replayVideoTypeId == 0)
                            playback_type_choose_tv.setText(replayVideoTypes.get(0));
                        else
                            playback_type_choose_tv.setText(replayVideoTypes.get(1));
                        info.setReplay_video_type(replayVideoTypeId + 1);
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
        // Whatever branch ran, the dialog closes here if the share-list event has already arrived.
        if ((canCloseDialog & 4) != 0)
            dismissProgressDialog();
    }

    /**
     * 接收SDCard的数据
     *
     * @param isUpdate 刷新标志
     */
    private void refreshOther(boolean isUpdate) {
        String total = String.valueOf(deviceNativeInfo.getTfCardTotalCap()) + "G";
        String up = String.valueOf(deviceNativeInfo.getTfCardAvlCap()) + "G";
        if (isUpdate)
            up = total;
        mStorageTotal.setText(up + "/" + total);
        mAdvancedSettingLinear.setVisibility(View.VISIBLE);
        mStorageSettingLinear.setVisibility(View.VISIBLE);
    }

    /**
     * 查询当前的警报
     */
    private void loadingMotdata() {
        if (mAlarmSwitch.isChecked()) {
            mAlarmWeekTv.setText(weeks.get(weekDay));
            List<Motdata.AlarmTime> alarmTimes = deviceNativeInfo.getMotdata().get(weekDay).getTime();
            if (alarmTimes != null) {
                alarmAdapter.setData(alarmTimes);
                mAlarmWeekLl.setVisibility(View.VISIBLE);
            }
        } else {
            mAlarmWeekLl.setVisibility(View.GONE);
        }
    }

    /**
     * 获取当前的设备的成员列表，用于显示本地
     *
     * @param list
     */
    @Subscribe
    public void getShareMember(final MemberList list) {
        // Marks the share side done; the dialog closes here only if the Result side already set
        // bit 2.
        canCloseDialog = canCloseDialog | 4;
        if (list == null) {
            if ((canCloseDialog & 2) != 0)
                dismissProgressDialog();
            return;
        }
        if (list.getResultCode() == 0) {
            members = list.getMembers();
            final String listSize;
            // A null or empty member list shows "0".
            if (members != null && members.size() > 0)
                listSize = String.valueOf(members.size());
            else
                listSize = "0";
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mDeviceShare.setText(listSize);
                }
            }, 3);
        } else
            handleError(list.getResultCode(), list.getCmd(), list.getErrMsg());

        if ((canCloseDialog & 2) != 0)
            dismissProgressDialog();
    }

    /**
     * Shows the alarm section only when the device reports support for it, and sets the alarm
     * switch from isMotDetOn. The parameter shadows the field, so the Runnable reads the object
     * passed in.
     */
    private void updateDevicedata(DeviceNativeInfo deviceNativeInfo) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                KLog.getInstance().d("updateDevicedata---result----%s", deviceNativeInfo.isSupportMotDetOn()).print();
                if (deviceNativeInfo.isSupportMotDetOn()) {
                    mDeviceInfoLl.setVisibility(View.VISIBLE);
                    if (deviceNativeInfo.isMotDetOn())
                        mAlarmSwitch.setChecked(true);
                    else
                        mAlarmSwitch.setChecked(false);
                } else {
                    mDeviceInfoLl.setVisibility(View.GONE);
                }
            }
        }, 3);
    }

    /**
     * Reveals the share row and its divider; onResume calls it for devices whose category id isn't
     * "1".
     */
    private void showShare() {
        mDeviceShareRelay.setVisibility(View.VISIBLE);
        mDeviceShareView.setVisibility(View.VISIBLE);
    }

    /**
     * 报警时间选择
     */
    private AlarmTimeSelectAdapter alarmAdapter;
    private RecyclerView alarm_time_select_recy;
    private ChannelSelectPopup channelSelectPopup;
    //当前的星期数
    private int weekDay;
    //记录星期的
    private List<String> weeks = new ArrayList<>();
    private String[] weeksId;
    /**
     * Day lists captured when a row is tapped: alarmTime1 from motdata, alarmTime2 from smartdata,
     * both for the current weekDay.
     */
    private List<Motdata.AlarmTime> alarmTime1;
    private List<Smartdata.SmartTime> alarmTime2;

    //记录当前选择的类型，2：星期
    private int selectType;

    /**
     * Which schedule the last tapped row belongs to: false for adapter type 1 (motdata), true for
     * any other type (smartdata). setTime reads it to pick the list to edit and send.
     */
    private boolean clickSmartTime;
    /**
     * 初始化RecycleView
     */
    private void initRecycleView() {
        alarm_time_select_recy = (RecyclerView) findViewById(R.id.alarm_time_select_recy);
        alarm_time_select_recy.setHasFixedSize(true);
        alarm_time_select_recy.setNestedScrollingEnabled(false);
        //创建adapter
        alarmAdapter = new AlarmTimeSelectAdapter(this);
        alarm_time_select_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        alarm_time_select_recy.setAdapter(alarmAdapter);
        weekDay = DateToWeekUtil.DataToWeek();
        // Tapping a row opens the time picker with that row's start and end; the row position
        // becomes schedulId for setTime. A null day list opens nothing.
        alarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                if (type == 1) {
                    clickSmartTime = false;
                    alarmTime1 = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null) {
                        String startTime = alarmTime1.get(position).getMotst();
                        String endTime = alarmTime1.get(position).getMotet();
                        showTimePickerPop(startTime, endTime, position);
                    }
                } else {
                    clickSmartTime = true;
                    alarmTime2 = deviceNativeInfo.getSmartdata().get(weekDay).getTime();
                    if (alarmTime2 != null) {
                        String startTime = alarmTime2.get(position).getSmartst();
                        String endTime = alarmTime2.get(position).getSmartet();
                        showTimePickerPop(startTime, endTime, position);
                    }
                }
            }
        });
    }

    /**
     * Fills the static device fields and derives isDeviceOn. It shows the cloud service rows only
     * for devices whose category id isn't "1" and that may use cloud storage, and installs the
     * alarm and push switch listeners.
     */
    private void showContent() {
        mDeviceType.setText(info.getDeviceDetatilTypeName());
        mSerialNumber.setText(info.getEqupId());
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
        if (!info.getCateId().equals("1")) {
            // The service block needs getCanUseCloudStorage "1"; the cloud video row and its
            // divider additionally need getUseCloudStorage "1".
            if ("1".equals(info.getCanUseCloudStorage())) {
                mServiceLinear.setVisibility(View.VISIBLE);
                if ("1".equals(info.getUseCloudStorage())) {
                    mCloudVideo.setVisibility(View.VISIBLE);
                    findViewById(R.id.service_line_view).setVisibility(View.VISIBLE);
                }
            }
        }
        mAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // An offline device gets a toast and no request; the switch itself is not reset
                // here.
                if (!isDeviceOn) {
                    ToastUtils.ToastMessage(IpcDeviceDetailActivity.this,
                            getString(R.string.device_is_off));
                    return;
                }
                // setDeviceType is set before the request so the 1002 reply is routed to the
                // SET_ALARM branch.
                setDeviceType = SET_ALARM;
                setDeviceSetting(isChecked);
            }
        });
        mPushSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setDeviceType = SET_PUSH_IMAGE;
                setPushImageSetting(isChecked);
            }
        });

        // A stored video type of 1 shows the first label; any other value shows the second.
        replayVideoTypeId = info.getReplay_video_type();
        KLog.getInstance().d("requestDeviceInfo---replayVideoTypeId----%s", replayVideoTypeId).print();
        if (replayVideoTypeId == 1)
            playback_type_choose_tv.setText(replayVideoTypes.get(0));
        else
            playback_type_choose_tv.setText(replayVideoTypes.get(1));
    }

    /**
     * Shared click handler for the rows and for popup buttons. The cancel and sure buttons of
     * several popups share ids, so the type field tells them apart: 1 is unbind, 2 rename, 4 time
     * picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_week_select:
                selectType = 2;
                showChannelPop(selectType, weeks);
                break;
            case R.id.playback_type_linear:
                // The playback video type popup offers only the first two labels of
                // replayVideoTypes, matching the two cases the 4008 reply handles.
                List<String> types = new ArrayList<>();
                types.add(replayVideoTypes.get(0));
                types.add(replayVideoTypes.get(1));
                showCodingFormatPop(POP_REPLAY_VIDEO_TYPE_SHOW, types);
                break;
            case R.id.card_format:
                showAccountPop(CARD_FORMAT);
                break;
            case R.id.device_name_relay:
                showEditPop();
                break;
            case R.id.group_relay:
                if (!info.getCateId().equals("1")) {
                    Intent intent = new Intent(IpcDeviceDetailActivity.this, ChooseGroupActivity.class);
                    intent.putExtra("check_type", 1);
                    intent.putExtra("group_name", mDeviceGroup.getText());
                    intent.putExtra("equip_id", info.getEqupId());
                    startActivityForResult(intent, CHANGE_DEVICE_GROUP_REQUEST);
                }
                break;
            case R.id.device_share_relay:
                Action.startDeviceShareMemberActivity(IpcDeviceDetailActivity.this, info);
                break;
            case R.id.service_privilege:
                Action.startServiceActivity(IpcDeviceDetailActivity.this, info, 1);
                break;
            case R.id.cloud_video:
                Action.startCloudVideoActivity(this, info.getEqupId(), "1");
                break;
            case R.id.factory_reset:
                showAccountPop(FACTORY_RESET);
                break;
            case R.id.restart_device:
                showAccountPop(RESTART_DEVICE);
                break;
            case R.id.encoding_format_rel:
                //显示编码格式选择
                stream = deviceNativeInfo.getStream();
                if (stream == null || stream.size() == 0)
                    return;
                // Labels are taken from codeFormatId by stream index; e.g. a device with two
                // streams lists its first two entries.
                List<String> codeFormatArray = new ArrayList<>();
                for (int i = 0; i < stream.size(); i++) {
                    codeFormatArray.add(codeFormatId[i]);
                }
                showCodingFormatPop(POP_CODE_FORMAT_SHOW, codeFormatArray);
                break;
            case R.id.coding_type_rel:
                //显示编码类型选择
                List<String> codingType = deviceNativeInfo.getEnable().getExist_code_type();
                if (codingType == null || codingType.size() == 0)
                    return;
                showCodingFormatPop(POP_CODE_TYPE_SHOW, codingType);
                break;
            case R.id.resolution_rel:
                //显示分辨率
                List<String> resolutions = null;
                // Resolutions come from the stream at streamPosition; the range check leaves the
                // list null when the position falls outside the streams.
                if (deviceNativeInfo.getStream() != null &&
                        streamPosition < deviceNativeInfo.getStream().size() && streamPosition >= 0)
                    resolutions = deviceNativeInfo.getStream().get(streamPosition).getResolution();
                if (resolutions == null || resolutions.size() == 0)
                    return;
                showCodingFormatPop(POP_RESOLUTION_SHOW, resolutions);
                break;
            case R.id.cancel:
                // Cancel: type 1 dismisses the unbind popup and type 2 the rename popup.
                if (type == 1)
                    //解绑设备的popView，取消按钮监听
                    unBindPop.dismiss();
                else if (type == 2)
                    //修改名字的popView，取消按钮监听
                    editPopup.dismiss();
                break;
            case R.id.sure:
                if (type == 1) {
                    unBindDevice();
                    unBindPop.dismiss();
                } else if (type == 2) {
                    newDevicename = editPopup.getEditText();
                    // An empty name shows a hint and keeps the popup open; an unchanged name just
                    // closes it without a request.
                    if (TextUtils.isEmpty(newDevicename)) {
                        Toast.makeText(this, R.string.create_dev_name_title, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (mDeviceName.getText().toString().equals(newDevicename)) {
                        editPopup.dismiss();
                        return;
                    } else {
                        changeDeviceName(newDevicename);
                        editPopup.dismiss();
                    }
                } else if (type == 4) {
                    // The picker is dismissed before setTime validates, so a rejected range still
                    // closes it.
                    timePop.dismiss();
                    setTime();
                }
                break;
        }
    }

    /**
     * Builds one cmd_set_param request for channel 0 carrying one of factory_reset, restart or
     * tfCardFormat, chosen by the account popup type, and sends it as command 1002. Only the card
     * format sets setDeviceType, to SET_CARD_FORMAT.
     */
    private void factoryReset(int type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("dev_username", info.getLocalUser());
            obj.put("device_id", info.getEqupId());
            obj.put("cmd_type", "channel_info");
            obj.put("cmd", "cmd_set_param");
            obj.put("channel_id", 0);
            obj.put("dev_passwd", info.getLocalPwd());
            obj.put("channel", 0);
            if (type == FACTORY_RESET)
                obj.put("factory_reset", true);
            else if (type == RESTART_DEVICE)
                obj.put("restart", true);
            else if (type == CARD_FORMAT) {
                setDeviceType = SET_CARD_FORMAT;
                obj.put("tfCardFormat", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BitdogInterface.getInstance().exec(1002, obj.toString(), 1);
        // The account popup closes after sending, whatever exec returned.
        if (accountPopup.isShowing())
            accountPopup.dismiss();
    }

    /**
     * Three-second countdown with one-second ticks, started after a restart reply. Each tick shows
     * the progress dialog again; the finish closes it and then the screen.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 1000) {

        @Override
        public void onFinish() {
            // 计时完毕时触发
            dismissProgressDialog();
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示
            showProgressDialog();
        }
    };

    //设备重启后，显示等待框
    private void deviceRestartEnd() {
        ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.device_restart_tips));
        NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
        timer.start();
    }

    /**
     * 设置时间
     */
    private void setTime() {
        // Set before validation, so the flag stays SET_TIME even when the method returns early
        // below.
        setDeviceType = SET_TIME;
        //设置时间去掉":"，方便比较
        int startTime = Integer.valueOf(timePop.getStartTimeText().replace(":", ""));
        int endTime = Integer.valueOf(timePop.getEndTimeText().replace(":", ""));
        if (startTime >= endTime && !timePop.getStartTimeText().replace(":", "").equals("0000")) {
            ToastUtils.ToastMessage(this, getString(R.string.time_error));
            return;
        }
        String strStartTime, strEndTime;
        strStartTime = timePop.getStartTimeText();
        strEndTime = timePop.getEndTimeText();

        //同步两边的数据,当前选择哪一边，就是对于哪一边
        List<Motdata.AlarmTime> alarmTimeList1 = new ArrayList<>();
        List<Smartdata.SmartTime> alarmTimeList2 = new ArrayList<>();
        // The row is edited only while the alarm is on and the matching data exists. Otherwise the
        // list stays the new empty one, and the request is refused below with a toast.
        if (!clickSmartTime) {
            if (deviceNativeInfo.getMotdata() != null && deviceNativeInfo.isMotDetOn()) {
                alarmTimeList1 = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                // Row schedulId of the selected day's list gets the new start and end before the
                // whole list is serialized.
                alarmTimeList1.get(schedulId).setMotst(strStartTime);
                alarmTimeList1.get(schedulId).setMotet(strEndTime);
                hasMotData = true;
            }
        } else {
            if (deviceNativeInfo.getSmartdata() != null && deviceNativeInfo.isMotDetOn()) {
                alarmTimeList2 = deviceNativeInfo.getSmartdata().get(weekDay).getTime();
                alarmTimeList2.get(schedulId).setSmartst(strStartTime);
                alarmTimeList2.get(schedulId).setSmartet(strEndTime);
            }
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("device_id", info.getEqupId());
            obj.put("dev_username", info.getLocalUser());
            obj.put("cmd_type", "channel_info");
            obj.put("cmd", "cmd_set_param");
            if (clickSmartTime) {
                if (alarmTimeList2 == null || alarmTimeList2.size() == 0) {
                    ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));
                    return;
                }
                JSONArray arrayTime = new JSONArray();
                for (int i = 0; i < alarmTimeList2.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("smartst", alarmTimeList2.get(i).getSmartst());
                    // An end of "23:59" is sent as "24:00", so a full-day range goes out as 00:00
                    // to 24:00.
                    if (alarmTimeList2.get(i).getSmartet().equals("23:59"))
                        object.put("smartet", "24:00");
                    else
                        object.put("smartet", alarmTimeList2.get(i).getSmartet());
                    arrayTime.put(object);
                }
                obj.put("time", arrayTime);
            } else {
                if (alarmTimeList1 == null || alarmTimeList1.size() == 0) {
                    ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));
                    return;
                }
                JSONArray arrayTime = new JSONArray();
                for (int i = 0; i < alarmTimeList1.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("motst", alarmTimeList1.get(i).getMotst());
                    if (alarmTimeList1.get(i).getMotet().equals("23:59"))
                        object.put("motet", "24:00");
                    else
                        object.put("motet", alarmTimeList1.get(i).getMotet());
                    arrayTime.put(object);
                }
                obj.put("time", arrayTime);
            }
            obj.put("channel_id", 0);
            obj.put("dev_passwd", info.getLocalPwd());
            obj.put("channel", 0);
            // week_day is the same weekDay index used to look up the list, so the device and the
            // screen refer to the same day.
            obj.put("week_day", weekDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(1002, obj.toString(), 1);
        if (result.getExecResult() == 0)
            showProgressDialog();

    }


    /**
     * 解绑设备
     */
    private LoginOutPop unBindPop;

    /**
     * Sets type 1 so onClick routes this popup's cancel and sure to the unbind path; devices using
     * cloud storage get a different warning text.
     */
    private void showUnBindPop() {
        type = 1;
        unBindPop = (LoginOutPop) new LoginOutPop(IpcDeviceDetailActivity.this).createPopup();
        if ("1".equals(info.getUseCloudStorage()))
            unBindPop.setContentText(getString(R.string.ensuredelete_isVIP));
        else
            unBindPop.setContentText(getString(R.string.ensuredelete));
        unBindPop.cancelTextOnClickListener(IpcDeviceDetailActivity.this)
                .sureTextOnClickListener(IpcDeviceDetailActivity.this);
        unBindPop.showAtLocation(findViewById(R.id.device_detail_layout), Gravity.CENTER, 0, 0);
    }

    private EditPopup editPopup;

    /**
     * 定时确认时间pop
     */
    private int schedulId;
    private DoubleDatePickerPopup timePop;

    /**
     * Type 4 routes the picker's sure button through onClick to setTime. schedulId is the row
     * index setTime will edit in the current day's list.
     */
    private void showTimePickerPop(String startTime, String endTime, final int schedulId) {
        type = 4;
        this.schedulId = schedulId;
        timePop = (DoubleDatePickerPopup) new DoubleDatePickerPopup(IpcDeviceDetailActivity.this, startTime, endTime).createPopup();
        timePop.sureTextOnClickListener(IpcDeviceDetailActivity.this);
        timePop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    /**
     * 设备账号密码验证pop
     */
    private AccountPopup accountPopup;

    /**
     * Asks for the device account and password; a call while a popup is showing does nothing. For
     * CKECK_PWD the entered pair is sent as new local credentials (command 2036) without
     * comparison. For the other types it must equal the stored local user and password before
     * factoryReset runs.
     */
    private void showAccountPop(final int type) {
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        accountPopup = (AccountPopup) new AccountPopup(this).createPopup();
        //只显示为设备序列号
        accountPopup.setTitleText(info.getEqupId());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要验证账号密码的本地的账号密码
                String account = accountPopup.getAccount().trim();
                String password = accountPopup.getPassword().trim();
                // Both fields are trimmed first; an empty one keeps the popup open and takes the
                // focus.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.account).requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.password).requestFocus();
                    return;
                }
                if (type == CKECK_PWD) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("device_id", info.getEqupId());
                        obj.put("local_user", account);
                        obj.put("local_pwd", password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Result result = BitdogInterface.getInstance().exec(2036, obj.toString(), 1);
                    if (result.getExecResult() == 0) {
                        showProgressDialog();
                    }
                    accountPopup.dismiss();
                } else {
                    //与本地保存的账号密码比对
                    if (!account.equals(info.getLocalUser()) || !password.equals(info.getLocalPwd())) {
                        ToastUtils.ToastMessage(IpcDeviceDetailActivity.this,
                                getString(R.string.device_account_password_error));
                        return;
                    }
                    // The dialog is shown before the request goes out, and factoryReset does not
                    // check exec's result.
                    showProgressDialog();
                    factoryReset(type);
                }
            }
        });
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing())
            accountPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    /**
     * Playback stream labels from replay_codeformat_array, indexed by replayCodeId in the 4007
     * reply.
     */
    private List<String> codingType = new ArrayList<>();
    //选择的popView
    private ChannelSelectPopup codeFormatPop;

    /**
     * Week picker: the title is always the week label. With selectType 2 the picked row becomes
     * weekDay, and that day's schedule is reloaded.
     */
    private void showChannelPop(final int selectType, final List<String> strings) {
        channelSelectPopup = (ChannelSelectPopup) new ChannelSelectPopup(this, strings).createPopup();
        channelSelectPopup.setTitleText(getString(R.string.week));
        channelSelectPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        channelSelectPopup.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                channelSelectPopup.dismiss();
                if (selectType == 2) {
                    //选择了星期
                    weekDay = position;
                    mAlarmWeekTv.setText(strings.get(position));
                    loadingMotdata();
                }
            }
        });
    }

    private void showEditPop() {
        type = 2;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.dev_name));
        editPopup.setEditHint(getString(R.string.create_dev_name_title));
        editPopup.setNameEdit(mDeviceName.getText().toString());
        editPopup.sureTextOnClickListener(this)
                .cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    /**
     * Only the group chooser result is handled; the group label updates when a RESULT_OK intent
     * carries change_group_only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == CHANGE_DEVICE_GROUP_REQUEST) {
                //修改设备组
                String string = data.getStringExtra("change_group_only");
                if (string != null) {
                    mDeviceGroup.setText(string);
                }
            }
        }
    }

    //保存播放时默认码流和视频类型
    private LinearLayout playback_coding_linear;

    private LinearLayout playback_type_linear;

    private TextView playback_type_choose_tv;

    //编码参数设置
    private LinearLayout mAllCodingLinear;

    private RelativeLayout encoding_format_rel;

    private TextView encoding_format_id;

    private LinearLayout h264_ll;

    private TextView h264_check_tv;

    private SwitchButton h264_switch;

    //这个设备编码类型选择
    private String[] codeFormatId;
    //tf卡的播放码流
    private String[] replayCodeFormatId;
    //录像视频类型列表
    private String[] replayVideos;
    //画质id
    private String[] qualityId;

    private RelativeLayout coding_type_rel;

    private TextView h264_type_tv;

    private LinearLayout resolution_rel;

    private TextView resolution_tv;

    private LinearLayout graphics_quality_rel;

    private TextView graphics_quality_tv;

    private SeekBar rate_seekbar;

    private TextView rate_tv;

    /**
     * Last slider value; a 0 is raised to 1 before it is shown or sent.
     */
    private int seekBarProgress = 0;
    //包含编码类型的信息
    private DeviceStream deviceStream;
    //请求到的设备列表的编码格式
    private List<DeviceStream> deviceStreams;
    /**
     * Code-type block from the model; setCodeType reads it to show or hide the h264 row and set
     * its switch.
     */
    private StreamEnable enable;

    /**
     * Index of the current code type in the device's exist_code_type list.
     */
    private int code_type;

    /**
     * Playback video type labels from replay_video_type_array; only the first two are used here.
     */
    private List<String> replayVideoTypes = new ArrayList<>();

    /**
     * Rebuilds the coding section for the stream at streamPosition from deviceNativeInfo: format
     * label, code type, resolution and frame rate. It expects the enable block and a stream at
     * streamPosition to be present.
     */
    private void showCodingParams() {
        mAllCodingLinear.setVisibility(View.VISIBLE);
        if (deviceNativeInfo.getStream() == null || deviceNativeInfo.getStream().size() == 0)
            resolution_rel.setVisibility(View.GONE);

        // With streamPosition in range the resolution row shows and deviceStream points at that
        // stream; otherwise the row hides and deviceStream keeps its previous value.
        if (deviceNativeInfo.getStream() != null &&
                streamPosition < deviceNativeInfo.getStream().size() && streamPosition >= 0) {
            resolution_rel.setVisibility(View.VISIBLE);
            deviceStream = deviceNativeInfo.getStream().get(streamPosition);
        } else
            resolution_rel.setVisibility(View.GONE);
        enable = deviceNativeInfo.getEnable();
        code_type = enable.getNow_code_type();
        /**显示编码格式id**/
        encoding_format_id.setText(codeFormatId[streamPosition]);
        /**显示编码类型**/
        setCodeType(code_type);
        /**显示分辨率**/
        setResolutionText();
        /**显示帧率**/
        setFrameRate(deviceStream);

        // The listener is reinstalled on each rebuild; a toggle marks SET_CODE_ENABLE and sends
        // isopen.
        h264_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setDeviceType = SET_CODE_ENABLE;
                setH264Switch(isChecked);
            }
        });

    }

    /**
     * On stream 0 with MJPEG as the current code type, the resolution is fixed at 1920*1080 and
     * the row is disabled. Otherwise the label is the stream's resolution entry at now_resolution.
     * It must run after setCodeType, which writes the text checked here.
     */
    private void setResolutionText() {
        if ("MJPEG".equals(h264_type_tv.getText().toString()) && streamPosition == 0) {
            findViewById(R.id.resolution_image).setVisibility(View.GONE);
            resolution_rel.setEnabled(false);
            resolution_tv.setText("1920*1080");
        } else {
            findViewById(R.id.resolution_image).setVisibility(View.VISIBLE);
            resolution_rel.setEnabled(true);
            List<String> stringList = deviceStream.getResolution();
            resolution_tv.setText(stringList.get(deviceStream.getNow_resolution()));
        }
    }

    /**
     * codeId indexes the device's code type list; e.g. index 0 of ["H264","H265"] shows H264 and
     * H264+. The h264 row shows only when enable reports support, and its switch mirrors isIsopen.
     * An empty or null list leaves the labels unchanged.
     */
    private void setCodeType(int codeId) {
        List<String> codingType = deviceNativeInfo.getEnable().getExist_code_type();
        if (codingType == null || codingType.size() == 0)
            return;
        h264_type_tv.setText(codingType.get(codeId));
        h264_check_tv.setText(codingType.get(codeId) + "+");
        if (enable != null) {
            if (enable.isIssupport()) {
                h264_ll.setVisibility(View.VISIBLE);
                h264_switch.setChecked(enable.isIsopen());
            } else
                h264_ll.setVisibility(View.GONE);
        }
    }

    /**
     * The seek bar spans 0 to the total rate and starts at the current rate, with the label
     * reading now/total, e.g. "15/25". While dragging, 0 is shown and sent as 1. The request goes
     * out only when the touch ends, tagged SET_CODE_STREAM.
     */
    private void setFrameRate(DeviceStream deviceStream) {
        FrameRate frameRate = deviceStream.getFrame_rate();
        final String total, up;
        total = String.valueOf(frameRate.getTotle_rate());
        up = String.valueOf(frameRate.getNow_rate());
        rate_seekbar.setMax(frameRate.getTotle_rate());
        rate_seekbar.setProgress(frameRate.getNow_rate());
        rate_tv.setText(up + "/" + total);
        rate_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekBarProgress = i;
                if (seekBarProgress == 0)
                    seekBarProgress = 1;
                rate_tv.setText(String.valueOf(seekBarProgress) + "/" + total);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setDeviceType = SET_CODE_STREAM;
                setFrameRateProgress(seekBarProgress);
            }
        });
    }

    /**
     * 设置帧率
     *
     * @param progress
     */
    private void setFrameRateProgress(int progress) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("dev_username", info.getLocalUser());
            obj.put("device_id", info.getEqupId());
            obj.put("cmd_type", "channel_info");
            obj.put("cmd", "cmd_set_param");
            obj.put("channel_id", 0);
            obj.put("dev_passwd", info.getLocalPwd());
            obj.put("channel", 0);
            obj.put("stream", streamPosition);
            obj.put("now_rate", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(1002, obj.toString(), 1);
        if (result.getExecResult() == 0)
            showProgressDialog();
    }

    /**
     * @param isOpen 是否开启h264+协议
     */
    private void setH264Switch(boolean isOpen) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("dev_username", info.getLocalUser());
            obj.put("device_id", info.getEqupId());
            obj.put("cmd_type", "channel_info");
            obj.put("cmd", "cmd_set_param");
            obj.put("channel_id", 0);
            obj.put("enable", true);
            obj.put("dev_passwd", info.getLocalPwd());
            obj.put("channel", 0);
            obj.put("isopen", isOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002, obj.toString(), 1);
    }

    /**
     * 设置编码类型
     *
     * @param codeId
     * @param type
     */
    private void setCodingParameters(int codeId, int type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("dev_username", info.getLocalUser());
            obj.put("device_id", info.getEqupId());
            obj.put("cmd_type", "channel_info");
            obj.put("cmd", "cmd_set_param");
            obj.put("channel_id", 0);
            obj.put("dev_passwd", info.getLocalPwd());
            obj.put("channel", 0);
            switch (type) {
                case POP_CODE_TYPE_SHOW:
                    obj.put("enable", true);
                    obj.put("now_code_type", codeId);
                    break;
                case POP_RESOLUTION_SHOW:
                    obj.put("stream", streamPosition);
                    obj.put("now_resolution", codeId);
                    break;
                case POP_QUALITY_SHOW:
                    obj.put("stream", streamPosition);
                    obj.put("quality", codeId);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(1002, obj.toString(), 1);
        if (result.getExecResult() == 0)
            showProgressDialog();
    }

    /**
     * Opens a list popup whose title and pick action depend on type. A format pick only changes
     * streamPosition and redraws locally. Code type and resolution picks send 1002 requests with
     * the matching setDeviceType, and playback picks remember the row and send 4007 or 4008.
     */
    private void showCodingFormatPop(final int type, final List<String> strings) {
        codeFormatPop = (ChannelSelectPopup) new ChannelSelectPopup(this, strings).createPopup();
        switch (type) {
            case POP_CODE_FORMAT_SHOW:
                codeFormatPop.setTitleText(getString(R.string.encoding_format));
                break;
            case POP_CODE_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.coding_type));
                break;
            case POP_RESOLUTION_SHOW:
                codeFormatPop.setTitleText(getString(R.string.resolution));
                break;
            case POP_REPLAY_CODE_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.video_standard));
                break;
            case POP_REPLAY_VIDEO_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.video_type));
                break;
        }
        codeFormatPop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        codeFormatPop.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                codeFormatPop.dismiss();
                switch (type) {
                    case POP_CODE_FORMAT_SHOW:
                        streamPosition = position;
                        showCodingParams();
                        break;
                    case POP_CODE_TYPE_SHOW:
                        setDeviceType = SET_CODE_ENABLE;
                        setCodingParameters(position, POP_CODE_TYPE_SHOW);
                        break;
                    case POP_RESOLUTION_SHOW:
                        setDeviceType = SET_CODE_STREAM;
                        setCodingParameters(position, POP_RESOLUTION_SHOW);
                        break;
                    case POP_REPLAY_CODE_TYPE_SHOW:
                        replayCodeId = position;
                        setReplayCodeType(position);
                        break;
                    case POP_REPLAY_VIDEO_TYPE_SHOW:
                        replayVideoTypeId = position;
                        setReplayVideoType(position);
                        break;
                }
            }
        });
    }

    /**
     * Sends the video type as row + 1 for channel 1 as command 4008. It expects a numeric device
     * id, since the id is parsed with Long.parseLong.
     */
    private void setReplayVideoType(int position) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("device_id", Long.parseLong(info.getEqupId()));
            obj.put("channel", 1);
            obj.put("video_type", position + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(4008, obj.toString(), 1);
        if (result.getExecResult() == 0)
            showProgressDialog();
    }

    /**
     * Sends the picked row as data_rate for channel 1 as command 4007; the 4007 reply updates
     * code_stream_tv and saves the index on info.
     */
    private void setReplayCodeType(int position) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("device_id", Long.parseLong(info.getEqupId()));
            obj.put("channel", 1);
            obj.put("data_rate", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(4007, obj.toString(), 1);
        if (result.getExecResult() == 0)
            showProgressDialog();
    }
}
