/*
 * Shows and edits the settings of one networked recorder or camera, passed in as an EqupInfo
 * extra, and talks to the device through numbered BitdogInterface.exec commands. Click handlers,
 * switches and popups send the requests. Replies come back as EventBus events: a MemberList for
 * the share list and a Result for everything else. getTheResult dispatches each Result by its
 * command number and updates views and cached state. The selected channel (channelID, 1-based on
 * screen, sent 0-based for most commands) and the last NvrChannelInfo reply are shared by the
 * alarm, schedule and stream handlers.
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

import com.gzch.lsplat.work.mode.ChannelInfoEntity;
import com.gzch.lsplat.work.mode.DeviceNativeInfo;
import com.gzch.lsplat.work.mode.DeviceStream;
import com.gzch.lsplat.work.mode.Diskinfo;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.FrameRate;
import com.gzch.lsplat.work.mode.Member;
import com.gzch.lsplat.work.mode.Motdata;
import com.gzch.lsplat.work.mode.NvrChannelInfo;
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
import com.xc.hdscreen.ui.adapter.DiskinfoAdapter;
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

public class NvrDeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Selected channel, counted from 1. It stays 0 until showContent sets 1 for non-IPC devices,
     * so IPC devices keep 0 and updateDevicedata skips its lookup.
     */
    private int channelID;
    /**
     * Channel number strings offered by the last channel picker. They are kept so the 4003 reply
     * can turn channelPosition back into a number, and are cleared after that.
     */
    private List<String> channelDatas;

    private TitleView mTitle;
    private TextView mDeviceType;
    private TextView mSerialNumber;
    private TextView mDeviceStatus;
    private ImageView mDeviceStatusImg;
    private TextView mDeviceName;
    private LinearLayout mDeviceNameRelay;
    private TextView mDeviceGroup;
    private LinearLayout mGroupRelay;
    private View mDeviceShareView;
    private TextView mDeviceShare;
    private RelativeLayout mDeviceShareRelay;
    private TextView mStorageTotal;

    private LinearLayout mStorageSettingLinear;

    private TextView mChannelId;
    private TextView mChannelName;
    private RelativeLayout mChannelNameRl;
    private RelativeLayout mFactoryReset;
    private RelativeLayout mRestartDevice;
    private SwitchButton mAlarmSwitch;
    private SwitchButton mSmartAlarmSwitch;
    private RelativeLayout mServicePrivilege;
    private View mServiceLineView;
    private LinearLayout mServiceLinear;
    private RelativeLayout mCloudVideo;
    private LinearLayout mDeviceDetailLayout;
    private LinearLayout mChannelSetting;
    private LinearLayout mDeviceInfoLl;

    /**
     * Last successful 1001 reply; loadingSmartdata reads its disk list from here.
     */
    private DeviceNativeInfo deviceNativeInfo;
    /**
     * Last channel reply from 4003 or 4004. It is the source for alarm schedules, streams, code
     * types and cloud-service visibility. It is null until the first such reply, so the handlers
     * that read it rely on one having arrived.
     */
    private NvrChannelInfo nvrChannelInfo;
    private DeviceStream nvrChannelStream;
    /**
     * Device record taken from the launching Intent; initData closes the activity when it is
     * missing.
     */
    private EqupInfo info;
    private AccountPopup accountPopup;
    private DoubleDatePickerPopup timePop;
    /**
     * Index of the schedule slot open in the time picker; setTime writes the new times into this
     * slot.
     */
    private int schedulId;
    /**
     * Shared by the device-name and channel-name dialogs; the 2046 reply reads the submitted
     * channel name back from it.
     */
    private EditPopup editPopup;
    private LoginOutPop unBindPop;
    /**
     * Device name submitted by the user; it is written to the view only when the 2030 reply
     * succeeds.
     */
    private String newDevicename;
    /**
     * Tells the shared sure and cancel branches of onClick which popup is open: 1 unbind, 2 device
     * name, 3 channel name, 4 schedule time.
     */
    private int type;

    /**
     * Action codes for showAccountPop and factoryReset. CARD_FORMAT formats chooseDisk. CKECK_PWD
     * sends the typed credentials to the device instead of comparing them with the stored ones.
     */
    private static final int FACTORY_RESET = 0;
    private static final int RESTART_DEVICE = 1;
    private static final int REQUEST_DEVICE_INFO = 2;
    private static final int CARD_FORMAT = 2;
    private DiskinfoAdapter adapter;
    private Diskinfo chooseDisk;
    private static final int CKECK_PWD = 3;
    /**
     * Request code for ChooseGroupActivity; onActivityResult matches on it.
     */
    private static final int CHANGE_DEVICE_GROUP_REQUEST = 283;
    private LinearLayout mAdvancedSettingLinear;
    private RecyclerView disinfoRecy;
    /**
     * Modes of showCodingFormatPop; each one picks the popup title and what a chosen row does.
     */
    private static final int POP_CODE_FORMAT_SHOW = 10;
    private static final int POP_CODE_TYPE_SHOW = 11;
    private static final int POP_RESOLUTION_SHOW = 12;
    private static final int POP_QUALITY_SHOW = 13;
    private static final int POP_REPLAY_CODE_TYPE_SHOW = 14;
    private static final int POP_REPLAY_VIDEO_TYPE_SHOW = 15;

    private ChannelSelectPopup channelSelectPopup;
    /**
     * Mode of the last showChannelPop: 1 channel, 2 motion-alarm weekday, 3 smart-alarm weekday.
     */
    private int selectType = -1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<String> weeks = new ArrayList<>();
    private String[] weeksId;
    private RelativeLayout smart_alarm_week_select, alarm_week_select;
    private RecyclerView alarm_time_select_recy, smart_alarm_time_select_recy;
    private AlarmTimeSelectAdapter alarmAdapter, smartAlarmAdapter;
    private TextView alarm_week_tv, smart_alarm_week_tv;
    /**
     * Set by showContent from getIfOnLine. getShareMember requests device info and enables
     * pull-to-refresh only when this is true.
     */
    private boolean isDeviceOn = false;
    /**
     * Taken from the 1001 reply. When true, alarm and channel changes go out per channel as
     * 4003/4004; when false, the device-wide motion list is sent as 1002.
     */
    private boolean isSmart = false;

    /**
     * States of requestDeviceInfo. DEFAULT means nothing has been requested yet. NO_DEVICE_INFO
     * means getShareMember has sent the first request. HAS_DEVICE_INFO means a 1001 reply arrived
     * without a multi-channel motion list, so later member replies ask again.
     */
    private static final int NO_DEVICE_INFO = 568;

    private static final int HAS_DEVICE_INFO = 436;

    private static final int DEFAULT_DEVICE_INFO = 447;

    /**
     * Example: the first member reply sees DEFAULT, switches to NO_DEVICE_INFO and sends 1001. A
     * second member reply while the state is still NO_DEVICE_INFO only sets bit 2 of
     * canCloseDialog. Once a 1001 reply has set HAS_DEVICE_INFO, each member reply sends 1001
     * again.
     */
    private int requestDeviceInfo = DEFAULT_DEVICE_INFO;

    /**
     * Bit flags. Bit 4 is set when a MemberList arrives. Bit 2 is set when a Result arrives, or
     * when a member reply skips the device-info request. Each handler closes the progress dialog
     * once the other bit is set. This class only sets the bits and never clears them.
     */
    private int canCloseDialog = 0;
    private LinearLayout alarm_week_ll, smart_alarm_ll, smart_alarm_week_ll;
    /**
     * Weekday indexes into weeks and into the per-day schedule lists for motion and smart alarms.
     * Both start at DateToWeekUtil.DataToWeek() and change with their own weekday pickers.
     */
    private int weekDay = 0;
    private int smartWeekDay = 0;
    /**
     * True when the slot open in the time picker is a smart slot; setTime reads it to choose the
     * list and the JSON keys.
     */
    private boolean clickSmartTime = false;
    /**
     * Day slot lists captured when a slot is tapped; they hold the start and end times handed to
     * the picker.
     */
    private List<Motdata.AlarmTime> alarmTime1;
    private List<Smartdata.SmartTime> alarmTime2;

    /**
     * Row picked in the channel picker for a smart device; it is held until the 4003 reply applies
     * it.
     */
    private int channelPosition = 0;
    private boolean isSmartAlarm = false;
    /**
     * Share members from the last successful MemberList. It is null until then, and
     * pull-to-refresh uses that to choose between asking for members or for device info.
     */
    private List<Member> members;
    private LinearLayout mDevicePushImage;
    private SwitchButton mPushSwitch;
    private LinearLayout mAllCodingLinear;
    private RelativeLayout encoding_format_rel, coding_type_rel, resolution_rel;
    private LinearLayout graphics_quality_rel, h264_ll;
    /**
     * Index into nvrChannelInfo.getStream() for the stream on screen. It is also sent as the
     * stream field with resolution, quality and frame-rate changes.
     */
    private int streamPosition = 0;
    private List<DeviceStream> stream;

    /**
     * Label arrays loaded in initData. codeFormatId is indexed by stream position, qualityId by
     * the stream's quality value, and replayVideos by the playback type row.
     */
    private String[] codeFormatId;
    private String[] replayCodeFormatId;
    private String[] qualityId;
    private String[] replayVideos;
    private TextView encoding_format_id, resolution_tv, graphics_quality_tv, h264_check_tv, h264_type_tv;
    private SwitchButton h264_switch;
    private SeekBar rate_seekbar;
    /**
     * Last frame rate shown while dragging, raised to at least 1 once the bar has moved; it is
     * sent when the drag ends.
     */
    private int seekBarProgress = 0;
    private TextView rate_tv;
    private ChannelSelectPopup codeFormatPop;
    /**
     * Channel numbers listed as bought in the MemberList; they control the cloud-video and service
     * rows.
     */
    private List<Integer> channel_boughts = new ArrayList<>();
    /**
     * Per-channel motion switches of a non-smart device, indexed by channelID - 1. channelAlarm
     * edits this list and sends it back whole.
     */
    private List<Boolean> nvrDeOnList;
    /**
     * Code type names from the channel reply. They are the choices in the coding-type popup, where
     * a row's position is sent as now_code_type.
     */
    private List<String> existCodeingType = new ArrayList<>();
    /**
     * True when the channel's code type is 7 or 8; only then does the service row open the service
     * screen.
     */
    private boolean serviceTips = false;
    private List<String> codingType = new ArrayList<>();
    private List<String> replayVideoTypes = new ArrayList<>();
    /**
     * Row in replayVideoTypes for the playback video type, unshifted.
     */
    private int replayVideoTypeId;
    private LinearLayout playback_coding_linear, playback_type_linear;
    private TextView code_stream_tv, playback_type_choose_tv;
    /**
     * Index into codingType for the playback code stream; it is also the value sent as data_rate.
     */
    private int replayCodeId;
    private int code_type;

    /**
     * Views must be bound before initData runs, because showContent fills them and attaches the
     * switch listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_device_detail);
        initView();
        initData();
    }


    /**
     * Binds the views, builds the three recycler lists and wires the click listeners. The title's
     * back button closes the screen, and its right text opens the delete confirmation.
     */
    private void initView() {
        mTitle = findViewById(R.id.device_detail_title);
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
        mServicePrivilege = findViewById(R.id.service_privilege);
        mServiceLineView = findViewById(R.id.service_line_view);
        mCloudVideo = findViewById(R.id.cloud_video);
        mServiceLinear = findViewById(R.id.service_linear);
        mStorageTotal = (TextView) findViewById(R.id.storage_total);
        mStorageSettingLinear = findViewById(R.id.storage_setting_linear);
        mChannelId = (TextView) findViewById(R.id.channel_id);
        mChannelName = (TextView) findViewById(R.id.channel_name);
        mChannelNameRl = findViewById(R.id.channel_name_rl);
        mAlarmSwitch = (SwitchButton) findViewById(R.id.alarm_switch);
        mSmartAlarmSwitch = (SwitchButton) findViewById(R.id.smart_alarm);
        mDeviceInfoLl = (LinearLayout) findViewById(R.id.device_info_ll);
        mChannelSetting = (LinearLayout) findViewById(R.id.channel_setting);
        mFactoryReset = (RelativeLayout) findViewById(R.id.factory_reset);
        mRestartDevice = (RelativeLayout) findViewById(R.id.restart_device);
        mAdvancedSettingLinear = (LinearLayout) findViewById(R.id.advanced_setting_linear);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.device_info_refresh);
        mDeviceDetailLayout = findViewById(R.id.device_detail_layout);
        smart_alarm_week_select = findViewById(R.id.smart_alarm_week_select);
        alarm_week_select = findViewById(R.id.alarm_week_select);
        alarm_week_tv = findViewById(R.id.alarm_week_tv);
        smart_alarm_week_tv = findViewById(R.id.smart_alarm_week_tv);
        alarm_week_ll = findViewById(R.id.alarm_week_ll);
        smart_alarm_ll = findViewById(R.id.smart_alarm_ll);
        smart_alarm_week_ll = findViewById(R.id.smart_alarm_week_ll);
        mDevicePushImage = findViewById(R.id.device_push_image);
        mPushSwitch = findViewById(R.id.push_switch);
        mAllCodingLinear = findViewById(R.id.coding_linear);
        encoding_format_rel = findViewById(R.id.encoding_format_rel);
        encoding_format_id = findViewById(R.id.encoding_format_id);
        h264_ll = findViewById(R.id.h264_ll);
        h264_check_tv = findViewById(R.id.h264_check_tv);
        h264_switch = findViewById(R.id.h264_switch);
        coding_type_rel = findViewById(R.id.coding_type_rel);
        h264_type_tv = findViewById(R.id.h264_type_tv);
        resolution_rel = findViewById(R.id.resolution_rel);
        resolution_tv = findViewById(R.id.resolution_tv);
        graphics_quality_rel = findViewById(R.id.graphics_quality_rel);
        graphics_quality_tv = findViewById(R.id.graphics_quality_tv);
        rate_seekbar = findViewById(R.id.rate_seekbar);
        rate_tv = findViewById(R.id.rate_tv);
        playback_coding_linear = findViewById(R.id.playback_coding_linear);
        code_stream_tv = findViewById(R.id.code_stream_tv);
        playback_type_linear = findViewById(R.id.playback_type_linear);
        playback_type_choose_tv = findViewById(R.id.playback_type_choose_tv);
        initRecycleView();
        // Places the refresh spinner 24dp from the top, converted to pixels for this display.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Until a member list has arrived, a pull asks for members, and getShareMember
                // then decides whether to fetch device info; after that, a pull asks for device
                // info directly.
                if (members != null) {
                    requestDeviceInfo();
                } else {
                    requestShareMember();
                }
            }
        });
        mDeviceNameRelay.setOnClickListener(this);
        mGroupRelay.setOnClickListener(this);
        mDeviceShareRelay.setOnClickListener(this);
        mServicePrivilege.setOnClickListener(this);
        mCloudVideo.setOnClickListener(this);
        mChannelNameRl.setOnClickListener(this);
        findViewById(R.id.channel_number_rl).setOnClickListener(this);
        mFactoryReset.setOnClickListener(this);
        mRestartDevice.setOnClickListener(this);
        alarm_week_select.setOnClickListener(this);
        smart_alarm_week_select.setOnClickListener(this);
        encoding_format_rel.setOnClickListener(this);
        coding_type_rel.setOnClickListener(this);
        resolution_rel.setOnClickListener(this);
        graphics_quality_rel.setOnClickListener(this);
        playback_coding_linear.setOnClickListener(this);
        playback_type_linear.setOnClickListener(this);
        mTitle.setTitle(getString(R.string.device_details));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitleRightText(getString(R.string.delete));
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnBindPop();
            }
        });
    }

    /**
     * Reads the EqupInfo extra and loads the label arrays that later code uses as index lookups.
     * Day names, playback types and playback code names are also copied into lists for the popups.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("equpInfo")) {
                info = (EqupInfo) intent.getSerializableExtra("equpInfo");
            }
        }
        KLog.getInstance().d("requestDeviceInfo---info----%s", info).print();
        // Without a device record nothing on this screen can be filled, so the activity closes at
        // once.
        if (info == null) {
            finish();
            return;
        }
        codeFormatId = getResources().getStringArray(R.array.codeformat_array);
        replayCodeFormatId = getResources().getStringArray(R.array.replay_codeformat_array);
        qualityId = getResources().getStringArray(R.array.quality_array);
        weeksId = getResources().getStringArray(R.array.week_array);
        weeks.addAll(Arrays.asList(weeksId));
        replayVideos = getResources().getStringArray(R.array.replay_video_type_array);
        replayVideoTypes.addAll(Arrays.asList(replayVideos));
        codingType.addAll(Arrays.asList(replayCodeFormatId));
        showContent();
    }

    /**
     * Runs each time the screen comes back, so the member list, and through it the device info,
     * are requested again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Category id "1" gets no share row, no refresh and locked playback rows. getCateId must
        // not be null here, since equals is called on it.
        if (!info.getCateId().equals("1")) {
            showShare();
            requestShareMember();
        } else {
            swipeRefreshLayout.setEnabled(false);
            // Hides the third child view of each playback row and makes both rows unclickable, so
            // their popups cannot open.
            playback_coding_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.setClickable(false);
            playback_coding_linear.setClickable(false);
        }
    }

    /**
     * Sends command 2033 with the device id; the reply arrives as a MemberList in getShareMember.
     */
    private void requestShareMember() {
        BitdogInterface.getInstance().exec(2033, String.format("{\"device_id\":\"%s\"}", info.getEqupId()), 1);
    }

    /**
     * Stores the members and bought channels from a member reply. A posted Runnable then shows the
     * member count and the cloud rows for the current channel. For an online device it also starts
     * the device-info request according to requestDeviceInfo. The subscriber has no thread mode,
     * so views are changed only inside the posted Runnable.
     */
    @Subscribe
    public void getShareMember(MemberList list) {
        // Marks that a member reply arrived, including a null or failed one.
        canCloseDialog = canCloseDialog | 4;
        if (list == null) {
            if ((canCloseDialog & 2) != 0) {
                dismissProgressDialog();
            }
            return;
        }
        if (list.getResultCode() == 0) {
            members = list.getMembers();
            if (list.getChannelInfo() != null) {
                channel_boughts = list.getChannelInfo().getChannels_were_bought();
            }
            // The Runnable reads members, channel_boughts and channelID when it runs, not when it
            // is posted.
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (members != null && members.size() > 0) {
                        mDeviceShare.setText(String.valueOf(members.size()));
                    } else {
                        mDeviceShare.setText("0");
                    }
                    // The cloud rows change only when at least one channel is bought; with none,
                    // their visibility stays as it was.
                    if (channel_boughts != null && channel_boughts.size() > 0) {
                        if (channel_boughts.contains(channelID)) {
                            mServiceLinear.setVisibility(View.VISIBLE);
                            mCloudVideo.setVisibility(View.VISIBLE);
                        } else {
                            mCloudVideo.setVisibility(View.GONE);
                        }
                    }
                    // Offline devices get no device-info request, and pull-to-refresh is stopped
                    // and disabled.
                    if (isDeviceOn) {
                        swipeRefreshLayout.setEnabled(true);
                        if (requestDeviceInfo == DEFAULT_DEVICE_INFO || requestDeviceInfo == HAS_DEVICE_INFO) {
                            if (requestDeviceInfo == DEFAULT_DEVICE_INFO) {
                                requestDeviceInfo = NO_DEVICE_INFO;
                            }
                            requestDeviceInfo();
                        } else {
                            // A request is already out (NO_DEVICE_INFO), so this member reply
                            // counts as the Result side of the dialog check.
                            canCloseDialog = canCloseDialog | 2;
                        }
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }, 3);
        } else {
            handleError(list.getResultCode(), list.getCmd(), list.getErrMsg());
        }
        // Closes the dialog only if a Result has already been counted; bit 2 set inside the
        // Runnable only counts once that Runnable has run.
        if ((canCloseDialog & 2) != 0) {
            dismissProgressDialog();
        }
    }


    /**
     * Sends cmd_get_param as command 1001. The user name and password go through JSONObject.quote,
     * so quotes inside them keep the JSON valid; the device id is inserted as is.
     */
    private void requestDeviceInfo() {
        BitdogInterface.getInstance().exec(1001,
                String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":%s,\"dev_passwd\":%s}"
                        , "cmd_get_param"
                        , info.getEqupId()
                        , JSONObject.quote(info.getLocalUser())
                        , JSONObject.quote(info.getLocalPwd())), 1);
    }

    /**
     * 请求通道信息
     *
     * @param id
     */
    private void requestChannelInfo(int id) {
        // Sends command 4003 for one channel. The id is the 1-based channel number and goes out
        // 0-based in both channel_id and channel, so channel 3 is sent as 2. getTheResult handles
        // the reply under 4003.
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id", info.getEqupId());
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_get_param");
            object.put("channel_id", id - 1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", id - 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(4003, object.toString(), 1);
    }

    /**
     * Sends a device-wide motDetOn flag as command 1002; the boolean formats as true or false,
     * which are JSON literals.
     */
    private void setDeviceSetting(boolean open) {
        Result exec = BitdogInterface.getInstance().exec(1002,
                String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":%s,\"dev_passwd\":%s,\"motDetOn\":%s}"
                        , "cmd_set_param"
                        , info.getEqupId()
                        , JSONObject.quote(info.getLocalUser())
                        , JSONObject.quote(info.getLocalPwd())
                        , open), 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * @param open     开关状态
     * @param chid     通道号
     * @param isSmrart 是否智能
     */
    public void channelAlarmSwitch(boolean open, int chid, boolean isSmrart) {
        // Builds the same channel frame as requestChannelInfo, but as cmd_set_param under 4004,
        // with either smartswitch or motswitch. The 4004 reply redraws the switches and schedules.
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id", info.getEqupId());
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", chid - 1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", chid - 1);
            if (isSmrart) {
                object.put("smartswitch", open);
            } else {
                object.put("motswitch", open);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result exec = BitdogInterface.getInstance().exec(4004, object.toString(), 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Changes the cached list at index chid - 1 and sends the whole list as motDetOn. A chid
     * outside the list leaves the list unchanged. The list's toString gives a bracketed comma list
     * such as [true, false, true, true], which is a JSON array. The 1002 reply then replaces
     * nvrDeOnList.
     */
    public void channelAlarm(boolean open, int chid) {
        for (int j = 0; j < nvrDeOnList.size(); j++) {
            if (j == (chid - 1)) {
                nvrDeOnList.set(j, open);
            }
        }
        // nvrDeOnList must already be filled by a 1001 or 1002 reply; the loop above reads its
        // size.
        Result exec = BitdogInterface.getInstance().exec(1002,
                String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":%s,\"dev_passwd\":%s,\"motDetOn\":%s}"
                        , "cmd_set_param"
                        , info.getEqupId()
                        , JSONObject.quote(info.getLocalUser())
                        , JSONObject.quote(info.getLocalPwd())
                        , nvrDeOnList), 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Sends command 2046 with the channel number as a 1-based string; only the name is quoted for
     * JSON.
     */
    private void updateChannleName(String channelName, String id, String channel) {
        Result exec = BitdogInterface.getInstance().exec(2046,
                String.format("{\"device_id\":\"%s\",\"channel\":\"%s\",\"channel_name\":%s}",
                        id, channel, JSONObject.quote(channelName)), 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Sends 2030; newDevicename is shown only when the 2030 reply succeeds.
     */
    private void changeDeviceName(String name) {
        Result result = BitdogInterface.getInstance().exec(2030,
                String.format("{\"device_id\":\"%s\",\"device_name\":%s}", info.getEqupId(), JSONObject.quote(name)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Sends 2031; a successful reply closes this screen.
     */
    private void unBindDevice() {
        Result result = BitdogInterface.getInstance().exec(2031,
                String.format("{\"device_id\":\"%s\"}", info.getEqupId()), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Main-thread handler for every Result, branching on its command number. Each branch usually
     * closes the progress dialog, reads the result object, updates views or cached state, and
     * passes failures to handleError. Some branches return early and so skip the dialog check at
     * the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTheResult(Result result) {
        // Marks that a Result arrived; any Result, even null, stops the pull-to-refresh spinner.
        canCloseDialog = canCloseDialog | 2;
        swipeRefreshLayout.setRefreshing(false);
        if (result == null) {
            dismissProgressDialog();
            return;
        } else {
            KLog.getInstance().d("requestDeviceInfo---result----%s", result).print();
            // 2036 is the reply to the credentials typed in the CKECK_PWD popup; on success the
            // screen closes.
            if (result.getCmd() == 2036) {
                KLog.getInstance().e("PreviewFragment----changeDvicePwd--result--- %s", result).print();
                if (result.getExecResult() == 0) {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(this, getString(R.string.action_success));
                    finish();
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else if (result.getCmd() == 1001) {//获取设备中信息
                if (result.getExecResult() == 0) {
                    KLog.getInstance().d("REQUEST_DEVICE---result----%s", result).print();
                    deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                    if (deviceNativeInfo != null) {
                        updateDevicedata(deviceNativeInfo);
                        // Only a motion list with more than three entries counts as multi-channel
                        // data. For such replies the smart flag picks the per-channel path, and
                        // the method returns without setting HAS_DEVICE_INFO or running the final
                        // dialog check.
                        if (deviceNativeInfo.getMotNVRDetOn() != null && deviceNativeInfo.getMotNVRDetOn().size() > 3) {
                            isSmart = deviceNativeInfo.isIssmart();
                            if (isSmart) {//智能赋值
                                loadingSmartdata();
                                requestChannelInfo(channelID);
                            } else {
                                nvrDeOnList = deviceNativeInfo.getMotNVRDetOn();
                                mDeviceInfoLl.setVisibility(View.VISIBLE);
                                // Shows the current channel's motion switch from the list at index
                                // channelID - 1, so channel 1 reads index 0.
                                mAlarmSwitch.setChecked(nvrDeOnList.get(channelID - 1));
                            }
                            return;
                        }
                        // A shorter or missing list marks that info has arrived, so later member
                        // replies request it again.
                        requestDeviceInfo = HAS_DEVICE_INFO;
                    }
                } else if (result.getExecResult() == 402) {
                    showAccountPop(CKECK_PWD);
                } else if (result.getExecResult() == 401 || result.getExecResult() == 442) {
                    NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
                }
            } else if (result.getCmd() == 1002) {//保存设备中信息
                if (result.getExecResult() == 0) {
                    KLog.getInstance().d("SETTING_DEVICE---result----%s", result).print();
                    DeviceNativeInfo deviceInfo = (DeviceNativeInfo) result.getObj();
                    // A restart confirmation comes first: deviceRestartEnd shows a notice and
                    // closes the screen when its timer ends.
                    if (deviceInfo.isReStart()) {
                        deviceRestartEnd();
                        return;
                    }
                    dismissProgressDialog();
                    updateDevicedata(deviceInfo);
                    // Refreshes the cached per-channel list and the switch from the 1002 reply, as
                    // the 1001 branch does.
                    if (deviceInfo.getMotNVRDetOn() != null && deviceInfo.getMotNVRDetOn().size() > 3) {
                        nvrDeOnList = deviceInfo.getMotNVRDetOn();
                        mAlarmSwitch.setChecked(nvrDeOnList.get(channelID - 1));
                        return;
                    }
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else if (result.getCmd() == 2031) {
                // Whatever the outcome of the unbind, the dialog closes first; only success leaves
                // the screen.
                dismissProgressDialog();
                if (result.getExecResult() == 0) {
                    finish();
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else if (result.getCmd() == 2030) {
                dismissProgressDialog();
                if (result.getExecResult() == 0) {
                    // Posted like the member Runnable; it reads newDevicename when it runs.
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceName.setText(newDevicename);
                        }
                    }, 3);
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else if (result.getCmd() == 2046) {
                dismissProgressDialog();
                if (result.getExecResult() == 0) {
                    // The new name is read back from editPopup, which still holds the text sent by
                    // the type 3 submit.
                    info.setChannelOrderName(channelID, editPopup.getEditText());
                    mChannelName.setText(editPopup.getEditText());
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else if (result.getCmd() == 4004) {//编辑
                dismissProgressDialog();
                if (result.getExecResult() == 0) {
                    // Answers any 4004 change sent from here: switches, schedules, code type,
                    // resolution, quality and frame rate. The returned channel replaces
                    // nvrChannelInfo, and the posted Runnable redraws the stream, motion and smart
                    // sections from the field when it runs.
                    nvrChannelInfo = (NvrChannelInfo) result.getObj();
                    KLog.getInstance().d("SETTING_SMARTNVR_CHANNEL_PARAMS_CMD---nvrChannelInfo----%s", nvrChannelInfo).print();
                    if (nvrChannelInfo != null) {
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (nvrChannelInfo.getStream() != null) {
                                    // Link status 1 shows the stream settings; any other value
                                    // shows the error tip and hides the coding rows.
                                    if (nvrChannelInfo.getChannelLinkStatus() == 1) {
                                        findViewById(R.id.channel_link_linear).setVisibility(View.VISIBLE);
                                        findViewById(R.id.channel_error_tips).setVisibility(View.GONE);
                                        showCodingParams();
                                    } else {
                                        findViewById(R.id.channel_link_linear).setVisibility(View.GONE);
                                        findViewById(R.id.channel_error_tips).setVisibility(View.VISIBLE);
                                        mAllCodingLinear.setVisibility(View.GONE);
                                    }
                                }
                                if (nvrChannelInfo.getMotdata() != null) {
                                    mAlarmSwitch.setChecked(nvrChannelInfo.isMotswitch());
                                    // Only the motion and smart sections whose data came back are
                                    // redrawn.
                                    refreshAlarmTime();
                                }
                                if (nvrChannelInfo.getSmartdata() != null) {
                                    mSmartAlarmSwitch.setChecked(nvrChannelInfo.isSmartswitch());
                                    refreshSmartTime();
                                }
                            }
                        }, 3);
                    }
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else if (result.getCmd() == 4003) {//点击一个通道过来获取的数据
                dismissProgressDialog();
                if (result.getExecResult() == 0) {
                    // Reply to a channel request. While a smart channel pick is pending,
                    // channelDatas still holds its list, so channelPosition becomes the new
                    // channelID; picking row 2 of 1 to 4 gives channel 3. Clearing the list stops
                    // later 4003 replies from applying it again.
                    nvrChannelInfo = (NvrChannelInfo) result.getObj();
                    KLog.getInstance().d("nvrChannelInfo1---nvrChannelInfo----%s", nvrChannelInfo).print();
                    if (nvrChannelInfo != null) {
                        if (channelDatas != null && channelDatas.size() > 0) {
                            if (channelPosition < channelDatas.size()) {
                                channelID = Integer.parseInt(channelDatas.get(channelPosition));
                                mChannelName.setText(info.getChannelOrderName(channelID));
                                mChannelId.setText("" + channelID);
                                channelDatas.clear();
                                // The playback labels follow the channel switch, read from the
                                // stored entry for the new channelID.
                                refreshReplaySettiing();
                            }
                        }
                        if (nvrChannelInfo.getStream() != null) {
                            if (nvrChannelInfo.getChannelLinkStatus() == 1) {
                                findViewById(R.id.channel_link_linear).setVisibility(View.VISIBLE);
                                findViewById(R.id.channel_error_tips).setVisibility(View.GONE);
                                // Only a linked channel loads schedules and stream settings; the
                                // cloud section loads in both cases.
                                loadingMyTimeData();
                                showCodingParams();
                                loadingCloudService();
                            } else {
                                findViewById(R.id.channel_link_linear).setVisibility(View.GONE);
                                findViewById(R.id.channel_error_tips).setVisibility(View.VISIBLE);
                                loadingCloudService();
                                mAllCodingLinear.setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (result.getExecResult() == -1) {
                    ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else if (result.getCmd() == 4007) {
                dismissProgressDialog();
                if (result.getExecResult() == 0) {
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            code_stream_tv.setText(codingType.get(replayCodeId));
                            info.setReplay_data_rate(replayCodeId, channelID - 1);
                        }
                    }, 3);
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else if (result.getCmd() == 4008) {
                dismissProgressDialog();
                if (result.getExecResult() == 0) {
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            playback_type_choose_tv.setText(replayVideos[replayVideoTypeId]);
                            info.setReplay_video_type(replayVideoTypeId + 1, channelID - 1);
                        }
                    }, 3);
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            }
        }
        // Closes the dialog once a member reply has also arrived.
        if ((canCloseDialog & 4) != 0) {
            dismissProgressDialog();
        }
    }

    /**
     * 加载云服务
     */
    private void loadingCloudService() {
        // Caches the existing code types for the coding-type popup. Code types 7 and 8 show the
        // service section and turn on serviceTips. For other types the section follows whether
        // this channel is bought. nvrChannelInfo.getEnable() must not be null here.
        this.existCodeingType = nvrChannelInfo.getEnable().getExist_code_type();
        if (nvrChannelInfo.getCode_type() == 7 || nvrChannelInfo.getCode_type() == 8
        ) {
            mServiceLinear.setVisibility(View.VISIBLE);
            if (channel_boughts != null) {
                if (channel_boughts.contains(channelID)) {
                    mCloudVideo.setVisibility(View.VISIBLE);
                } else {
                    mCloudVideo.setVisibility(View.GONE);
                }
            }
            this.serviceTips = true;
        } else {
            if (channel_boughts != null) {
                if (channel_boughts.contains(channelID)) {
                    mServiceLinear.setVisibility(View.VISIBLE);
                } else {
                    mServiceLinear.setVisibility(View.GONE);
                }
                mCloudVideo.setVisibility(View.VISIBLE);
            } else {
                mServiceLinear.setVisibility(View.GONE);
            }
            this.serviceTips = false;
        }

    }


    /**
     * Fills the motion and smart schedule sections for the current weekdays from nvrChannelInfo.
     * Each day's slot list is shown only while its switch is on; the smart section is hidden when
     * the device sends no smart data.
     */
    private void loadingMyTimeData() {
        if (nvrChannelInfo.isMotswitch()) {
            mAlarmSwitch.setChecked(true);
            alarm_week_tv.setText(weeks.get(weekDay));
            if (nvrChannelInfo.getMotdata() != null) {
                // The motion lists are indexed by weekday, so weekDay must be a valid index into
                // getMotdata().
                List<Motdata.AlarmTime> time = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                if (time != null) {
                    alarmAdapter.setData(time);
                    alarm_week_ll.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mAlarmSwitch.setChecked(false);
            alarm_week_ll.setVisibility(View.GONE);
        }
        if (nvrChannelInfo.getSmartdata() != null && nvrChannelInfo.getSmartdata().size() > 0) {
            smart_alarm_ll.setVisibility(View.VISIBLE);
            //显示智能开关
            if (nvrChannelInfo.isSmartswitch()) {
                mSmartAlarmSwitch.setChecked(true);
                smart_alarm_week_tv.setText(weeks.get(smartWeekDay));
                // Smart slots come from their own day list, indexed by smartWeekDay.
                List<Smartdata.SmartTime> time = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                if (time != null) {
                    smartAlarmAdapter.setData(time);
                    smart_alarm_week_ll.setVisibility(View.VISIBLE);
                }
            } else {
                mSmartAlarmSwitch.setChecked(false);
                smart_alarm_week_ll.setVisibility(View.GONE);
            }
        } else {
            smart_alarm_ll.setVisibility(View.GONE);
        }

    }


    /**
     * Runs for smart devices after a 1001 reply. It reveals the advanced settings and device info
     * block and fills the disk list, hiding storage when there are no disks. deviceNativeInfo must
     * be set before this is called.
     */
    private void loadingSmartdata() {
        mAdvancedSettingLinear.setVisibility(View.VISIBLE);
        if (nvrChannelInfo != null) {
            mAlarmSwitch.setChecked(nvrChannelInfo.isMotswitch());
        }
        mDeviceInfoLl.setVisibility(View.VISIBLE);
        List<Diskinfo> diskinfos = deviceNativeInfo.getDiskinfo();
        if (diskinfos == null || diskinfos.size() < 1) {
            mStorageSettingLinear.setVisibility(View.GONE);
        } else {
            mStorageSettingLinear.setVisibility(View.VISIBLE);
            adapter.setData(diskinfos);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the motion switch from the per-channel list when the device supports motion detection
     * and a channel is selected. channelID 0, as kept for IPC devices, skips the lookup.
     */
    private void updateDevicedata(DeviceNativeInfo deviceNativeInfo) {
        if (deviceNativeInfo.isSupportMotDetOn() && channelID > 0) {
            if (deviceNativeInfo.getMotNVRDetOn().get(channelID - 1)) {
                mAlarmSwitch.setChecked(true);
            } else {
                mAlarmSwitch.setChecked(false);
            }
        }
    }

    /**
     * Sets up three vertical lists: disks, motion slots and smart slots. Nested scrolling is
     * turned off on each, so scrolling is left to the enclosing layout.
     */
    private void initRecycleView() {
        disinfoRecy = (RecyclerView) findViewById(R.id.diskinfo_recyle);
        disinfoRecy.setHasFixedSize(true);
        disinfoRecy.setNestedScrollingEnabled(false);
        adapter = new DiskinfoAdapter(this);
        disinfoRecy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        disinfoRecy.setAdapter(adapter);
        // Tapping format on a disk stores the disk and asks for device credentials; factoryReset
        // then sends its DiskPort.
        adapter.setCardFormatClickListener(new DiskinfoAdapter.FormatClickListener() {
            @Override
            public void onItemClick(int position, Diskinfo diskinfo) {
                chooseDisk = diskinfo;
                showAccountPop(CARD_FORMAT);
            }
        });
        //布防
        alarm_time_select_recy = (RecyclerView) findViewById(R.id.alarm_time_select_recy);
        alarm_time_select_recy.setHasFixedSize(true);
        alarm_time_select_recy.setNestedScrollingEnabled(false);
        alarmAdapter = new AlarmTimeSelectAdapter(this);
        alarm_time_select_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        alarm_time_select_recy.setAdapter(alarmAdapter);
        //智能布防
        smart_alarm_time_select_recy = (RecyclerView) findViewById(R.id.smart_alarm_time_select_recy);
        smart_alarm_time_select_recy.setHasFixedSize(true);
        smart_alarm_time_select_recy.setNestedScrollingEnabled(false);
        smartAlarmAdapter = new AlarmTimeSelectAdapter(this);
        smart_alarm_time_select_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        smart_alarm_time_select_recy.setAdapter(smartAlarmAdapter);

        // Both day pickers start on the day DateToWeekUtil returns, and the weekday popups then
        // change them separately.
        weekDay = DateToWeekUtil.DataToWeek();
        smartWeekDay = DateToWeekUtil.DataToWeek();
        alarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                // Type 1 edits a motion slot; any other value edits a smart slot. clickSmartTime
                // tells setTime which list to write. Smart slots are read here and in setTime by
                // smartWeekDay, motion slots by weekDay. Both adapters use this same logic.
                if (type == 1) {
                    clickSmartTime = false;
                    alarmTime1 = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null) {
                        String start_teme_str = alarmTime1.get(position).getMotst();
                        String end_teme_str = alarmTime1.get(position).getMotet();
                        showTimePickerPop(start_teme_str, end_teme_str, position);
                    }
                } else {
                    clickSmartTime = true;
                    alarmTime2 = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                    if (alarmTime2 != null) {
                        String start_teme_str = alarmTime2.get(position).getSmartst();
                        String end_teme_str = alarmTime2.get(position).getSmartet();
                        showTimePickerPop(start_teme_str, end_teme_str, position);
                    }
                }
            }
        });
        // Same handler as for the motion list: the type the adapter passes, not which list was
        // tapped, decides motion or smart.
        smartAlarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                if (type == 1) {
                    clickSmartTime = false;
                    alarmTime1 = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null) {
                        String start_teme_str = alarmTime1.get(position).getMotst();
                        String end_teme_str = alarmTime1.get(position).getMotet();
                        showTimePickerPop(start_teme_str, end_teme_str, position);
                    }
                } else {
                    clickSmartTime = true;
                    alarmTime2 = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                    if (alarmTime2 != null) {
                        String start_teme_str = alarmTime2.get(position).getSmartst();
                        String end_teme_str = alarmTime2.get(position).getSmartet();
                        showTimePickerPop(start_teme_str, end_teme_str, position);
                    }
                }
            }
        });
    }

    /**
     * Shows the share row and its divider; only called outside category "1".
     */
    private void showShare() {
        findViewById(R.id.device_share_relay).setVisibility(View.VISIBLE);
        findViewById(R.id.device_share_view).setVisibility(View.VISIBLE);
    }


    /**
     * Fills the static device details and attaches the switch listeners. IPC types hide the
     * channel section and keep channelID 0, while other types start on channel 1. The device
     * counts as online when getIfOnLine equals "1".
     */
    private void showContent() {
        mDeviceType.setText(info.getDeviceDetatilType());
        if (info.getDeviceDetatilType().contains("IPC")) {
            mChannelSetting.setVisibility(View.GONE);
        } else {
            channelID = 1;
            mChannelId.setText("" + channelID);
            mChannelName.setText(info.getChannelOrderName(channelID));//NVR 默认1
        }
        mSerialNumber.setText(info.getEqupId());
        if ("1".equals(info.getIfOnLine())) {
            this.isDeviceOn = true;
            mDeviceStatus.setText(getString(R.string.device_online));
            mDeviceStatusImg.setBackgroundResource(R.drawable.device_online_status);
        } else {
            this.isDeviceOn = false;
            mDeviceStatus.setText(getString(R.string.device_offline));
            mDeviceStatusImg.setBackgroundResource(R.drawable.device_offline_status);
        }
        mDeviceName.setText(info.getDeviceName());
        mDeviceGroup.setText(info.getCateName());
        // Smart devices send the motion switch per channel through 4004; others update the
        // device-wide list through 1002.
        mAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isSmart) {//智能设备
                    isSmartAlarm = false;
                    channelAlarmSwitch(isChecked, channelID, isSmartAlarm);
                } else {
                    channelAlarm(isChecked, channelID);
                }
            }
        });
        // The smart switch always goes per channel, with isSmartAlarm set so channelAlarmSwitch
        // sends smartswitch.
        mSmartAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                isSmartAlarm = true;
                channelAlarmSwitch(isChecked, channelID, isSmartAlarm);
            }
        });
        // The push switch sends a device-level push_image flag as 1002.
        mPushSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setPushImageSetting(isChecked);
            }
        });
        // Shows the playback settings stored for the starting channel.
        refreshReplaySettiing();
    }

    private void setPushImageSetting(boolean change) {
        Result exec = BitdogInterface.getInstance().exec(1002,
                String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":%s,\"dev_passwd\":%s,\"push_image\":%s}"
                        , "cmd_set_param"
                        , info.getEqupId()
                        , JSONObject.quote(info.getLocalUser())
                        , JSONObject.quote(info.getLocalPwd())
                        , change), 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }


    /**
     * Finds the stored entry for channelID and shows its playback code stream and video type; with
     * no matching entry the labels stay unchanged.
     */
    private void refreshReplaySettiing() {
        if (info.getInfoEntitys() != null) {
            for (ChannelInfoEntity entity : info.getInfoEntitys()) {
                if (entity != null && entity.getChannel() == channelID) {
                    this.replayCodeId = entity.getReplay_data_rate();
                    code_stream_tv.setText(codingType.get(replayCodeId));
                    this.replayVideoTypeId = entity.getReplay_video_type();
                    // Maps the stored type to a list row: 0 gives row 0, 4 gives row 2, and any
                    // other n gives row n - 1, so 1 gives 0 and 2 gives 1. This matches the
                    // picker, which sends rows 0, 1 and 2 as 1, 2 and 4.
                    if (replayVideoTypeId == 0) {
                        playback_type_choose_tv.setText(replayVideoTypes.get(0));
                    } else if (replayVideoTypeId == 4) {
                        playback_type_choose_tv.setText(replayVideoTypes.get(replayVideoTypeId - 2));
                    } else {
                        playback_type_choose_tv.setText(replayVideoTypes.get(replayVideoTypeId - 1));
                    }
                    return;
                }
            }
        }
    }

    /**
     * Handles the rows wired in initView and the sure and cancel buttons of popups opened with
     * this as their listener; for those two buttons, the type field tells which popup is meant.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_name_relay:
                showEditPop();
                break;
            case R.id.group_relay:
                // Group changes are offered only outside category "1"; the chosen group comes back
                // in onActivityResult.
                if (!info.getCateId().equals("1")) {
                    Intent intent = new Intent(this, ChooseGroupActivity.class);
                    intent.putExtra("check_type", 1);
                    intent.putExtra("group_name", mDeviceGroup.getText());
                    intent.putExtra("equip_id", info.getEqupId());
                    startActivityForResult(intent, CHANGE_DEVICE_GROUP_REQUEST);
                }
                break;
            case R.id.device_share_relay:
                Action.startDeviceShareMemberActivity(this, info);
                break;
            case R.id.service_privilege:
                // The service screen opens only when loadingCloudService has allowed it. Before
                // launching, the device record is marked with whether this channel is bought, and
                // the channel is passed as a 0-based index.
                if (serviceTips) {
                    if (!channel_boughts.contains(channelID)) {
                        info.setUseCloudStorage("0");
                    } else {
                        info.setUseCloudStorage("1");
                    }
                    Action.startServiceActivity(this, info, channelID - 1);
                } else {
                    //提示
                    ToastUtils.ToastMessage(this, getString(R.string.channel_cloud_service_tips));
                }
                break;
            case R.id.cloud_video:
                Action.startCloudVideoActivity(this, info.getEqupId(), String.valueOf(channelID));
                break;
            case R.id.channel_number_rl:
                List<String> channelNames = new ArrayList<>();
                // The counter is incremented inside add, giving "1" up to the channel count; 4
                // channels give 1, 2, 3, 4. A count of 0 opens no picker.
                for (int i = 0; i < info.getChannelSum(); ) {
                    channelNames.add(String.valueOf(++i));
                }
                selectType = 1;
                if (channelNames.size() > 0) {
                    channelDatas = channelNames;
                    showChannelPop(selectType, channelNames);
                }
                break;
            case R.id.channel_name_rl:
                showChannelNamePop();
                break;
            case R.id.factory_reset:
                showAccountPop(FACTORY_RESET);
                break;
            case R.id.restart_device:
                showAccountPop(RESTART_DEVICE);
                break;
            case R.id.alarm_week_select:
                selectType = 2;
                showChannelPop(selectType, weeks);
                break;
            case R.id.smart_alarm_week_select:
                selectType = 3;
                showChannelPop(selectType, weeks);
                break;
            case R.id.encoding_format_rel:
                //编码格式
                stream = nvrChannelInfo.getStream();
                if (stream == null || stream.size() == 0) {
                    return;
                }
                List<String> data = new ArrayList<>();
                // One label per stream, taken from codeFormatId by position, so the stream count
                // must not exceed that array's length.
                for (int i = 0; i < stream.size(); i++) {
                    data.add(codeFormatId[i]);
                }
                showCodingFormatPop(POP_CODE_FORMAT_SHOW, data);
                break;
            case R.id.coding_type_rel:
                showCodingFormatPop(POP_CODE_TYPE_SHOW, existCodeingType);
                break;
            case R.id.resolution_rel:
                //分辨率
                List<String> streams = (nvrChannelInfo.getStream().get(streamPosition)).getResolution();
                if (streams == null || streams.size() == 0) {
                    return;
                }
                showCodingFormatPop(POP_RESOLUTION_SHOW, streams);
                break;
            case R.id.graphics_quality_rel:
                //画质
                List<String> quality = new ArrayList<>();
                for (int i = 0; i < qualityId.length; i++) {
                    quality.add(qualityId[i]);
                }
                showCodingFormatPop(POP_QUALITY_SHOW, quality);
                break;
            case R.id.playback_coding_linear:
                showCodingFormatPop(POP_REPLAY_CODE_TYPE_SHOW, codingType);
                break;
            case R.id.playback_type_linear:
                showCodingFormatPop(POP_REPLAY_VIDEO_TYPE_SHOW, replayVideoTypes);
                break;
            case R.id.sure:
                if (type == 1) {
                    // Unbind: sends 2031 and closes the confirmation.
                    unBindDevice();
                    unBindPop.dismiss();
                } else if (type == 2) {
                    newDevicename = editPopup.getEditText();
                    // An empty name is refused with a toast and the dialog stays open; an
                    // unchanged name closes it without a request.
                    if (TextUtils.isEmpty(newDevicename)) {
                        Toast.makeText(this, R.string.create_dev_name_title, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (info.getDeviceName().equals(newDevicename)) {
                            editPopup.dismiss();
                            return;
                        }
                        changeDeviceName(newDevicename);
                        editPopup.dismiss();
                    }
                } else if (type == 3) {
                    String channelName = editPopup.getEditText();
                    if (TextUtils.isEmpty(channelName)) {
                        Toast.makeText(this, R.string.input_channel_name, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Same rules for the channel name, compared with the stored name of the
                        // current channel.
                        if (info.getChannelOrderName(channelID).equals(channelName)) {
                            editPopup.dismiss();
                            return;
                        }
                        updateChannleName(channelName, info.getEqupId(), String.valueOf(channelID));
                        editPopup.dismiss();
                    }
                } else if (type == 4) {
                    // The picker closes before setTime checks the range, so after a rejected range
                    // the slot has to be tapped again.
                    timePop.dismiss();
                    setTime();
                }
                break;
            // The time picker has no branch here; only the unbind and edit popups are closed by
            // cancel.
            case R.id.cancel:
                if (type == 1) {
                    unBindPop.dismiss();
                } else if (type == 2) {
                    editPopup.dismiss();
                } else if (type == 3) {
                    editPopup.dismiss();
                }
                break;
        }
    }

    /**
     * Writes the picked start and end into the tapped slot of the current day and sends that day's
     * whole slot list as 4004. The change is made directly on the list held by nvrChannelInfo,
     * before the device answers.
     */
    private void setTime() {
        String start_teme_str = timePop.getStartTimeText();
        String end_teme_str = timePop.getEndTimeText();
        // Times are compared as numbers with the colon removed, so 08:30 becomes 830 and 17:00
        // becomes 1700. Start must be below end, except that a start of 00:00 passes with any end,
        // including 00:00.
        int start_time = Integer.valueOf(timePop.getStartTimeText().replace(":", ""));
        int end_time = Integer.valueOf(timePop.getEndTimeText().replace(":", ""));
        if (start_time >= end_time && !timePop.getStartTimeText().replace(":", "").equals("0000")) {
            ToastUtils.ToastMessage(this, getString(R.string.time_error));
            return;
        }
        List<Motdata.AlarmTime> times1 = new ArrayList<>();
        List<Smartdata.SmartTime> times2 = new ArrayList<>();
        // The slot is changed only while the matching switch is on and data exists; otherwise the
        // list stays empty and an empty time array is sent for the day.
        if (!clickSmartTime) {
            if (nvrChannelInfo.getMotdata() != null && nvrChannelInfo.isMotswitch()) {
                times1 = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                times1.get(schedulId).setMotst(start_teme_str);
                times1.get(schedulId).setMotet(end_teme_str);
            }
        } else {
            if (nvrChannelInfo.getSmartdata() != null && nvrChannelInfo.isSmartswitch()) {
                // Smart slots are looked up by smartWeekDay here.
                times2 = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                times2.get(schedulId).setSmartst(start_teme_str);
                times2.get(schedulId).setSmartet(end_teme_str);
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", info.getEqupId());
            object.put("dev_username", info.getLocalUser());
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            if (clickSmartTime) {
                JSONArray jsonArray = new JSONArray();
                for (int j = 0; j < times2.size(); j++) {
                    JSONObject object2 = new JSONObject();
                    object2.put("smartst", times2.get(j).getSmartst());
                    // An end of 23:59 is sent as 24:00; every other end is sent unchanged. The
                    // same rule applies to motion slots below.
                    if (times2.get(j).getSmartet().equals("23:59")) {
                        object2.put("smartet", "24:00");
                    } else {
                        object2.put("smartet", times2.get(j).getSmartet());
                    }
                    jsonArray.put(object2);
                }
                object.put("time", jsonArray);
            } else {
                JSONArray jsonArray = new JSONArray();
                for (int j = 0; j < times1.size(); j++) {
                    JSONObject object2 = new JSONObject();
                    object2.put("motst", times1.get(j).getMotst());
                    if (times1.get(j).getMotet().equals("23:59")) {
                        object2.put("motet", "24:00");
                    } else {
                        object2.put("motet", times1.get(j).getMotet());
                    }
                    jsonArray.put(object2);
                }
                object.put("time", jsonArray);
            }
            // The schedule uses the 0-based channel in both channel fields, like the other 4004
            // commands.
            object.put("channel_id", channelID - 1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelID - 1);
            // week_day is the index the list was taken from: smartWeekDay for smart slots, weekDay
            // for motion slots.
            object.put("week_day", clickSmartTime ? smartWeekDay : weekDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result exec = BitdogInterface.getInstance().exec(4004, object.toString(), 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Sends one of three 1002 actions in the channel frame: factory_reset, restart, or a DiskPort
     * to format, chosen by the action code. showAccountPop has already checked the credentials
     * against the stored pair. A restart reply is handled by deviceRestartEnd.
     */
    private void factoryReset(int type) {
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id", info.getEqupId());
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", channelID - 1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelID - 1);
            if (type == FACTORY_RESET) {
                object.put("factory_reset", true);
            } else if (type == RESTART_DEVICE) {
                object.put("restart", true);
            } else if (type == CARD_FORMAT) {
                // chooseDisk is set by the disk list's format tap before this popup opens.
                object.put("DiskPort", chooseDisk.getDiskPort());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The exec result is not checked here; showAccountPop has already shown the progress
        // dialog.
        BitdogInterface.getInstance().exec(1002, object.toString(), 1);
        if (accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    /**
     * Runs for three seconds, showing the progress dialog on each one-second tick, then closes the
     * dialog and this screen.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long l) {
            showProgressDialog();
        }

        @Override
        public void onFinish() {
            dismissProgressDialog();
            finish();
        }
    };

    /**
     * Removes the native session for the device, then starts the closing timer.
     */
    private void deviceRestartEnd() {
        ToastUtils.ToastMessage(this, getString(R.string.device_restart_tips));
        NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
        timer.start();
    }

    /**
     * Shows the smart slots for smartWeekDay while the smart switch is on; nvrChannelInfo must
     * have smart data for that day.
     */
    private void refreshSmartTime() {
        if (nvrChannelInfo.isSmartswitch()) {
            smart_alarm_week_ll.setVisibility(View.VISIBLE);
            List<Smartdata.SmartTime> time = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
            if (time != null) {
                smartAlarmAdapter.setData(time);
            }
        } else {
            smart_alarm_week_ll.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the motion slots for weekDay while the motion switch is on; nvrChannelInfo must have
     * motion data for that day.
     */
    private void refreshAlarmTime() {
        if (nvrChannelInfo.isMotswitch()) {
            alarm_week_ll.setVisibility(View.VISIBLE);
            List<Motdata.AlarmTime> time = nvrChannelInfo.getMotdata().get(weekDay).getTime();
            if (time != null) {
                alarmAdapter.setData(time);
            }
        } else {
            alarm_week_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a channel picked from datas. Smart devices fetch the channel first and switch over
     * in the 4003 reply. Other devices switch at once, using the cached motion list and the bought
     * channels. A position past the end of datas is ignored.
     */
    private void setChannelId(final List<String> datas, int position) {
        if (datas != null && datas.size() > position) {
            if (isSmart) {//智能设备
                channelPosition = position;
                showProgressDialog();
                requestChannelInfo(Integer.parseInt(datas.get(position)));
            } else {
                channelID = Integer.parseInt(datas.get(position));
                mChannelName.setText(info.getChannelOrderName(channelID));
                mChannelId.setText("" + channelID);
                if (nvrDeOnList != null) {
                    // nvrDeOnList stays null until a 1001 or 1002 reply with more than three
                    // entries, so before then the switch is left as it is.
                    mAlarmSwitch.setChecked(nvrDeOnList.get(channelID - 1));
                }
                if (channel_boughts != null && channel_boughts.size() > 0) {
                    if (channel_boughts.contains(channelID)) {
                        mServiceLinear.setVisibility(View.VISIBLE);
                        mCloudVideo.setVisibility(View.VISIBLE);
                    } else {
                        mServiceLinear.setVisibility(View.GONE);
                        mCloudVideo.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * One picker serves channels and weekdays. select_type sets the title and decides whether the
     * picked row sets the channel, the motion day or the smart day; for days the row position is
     * the weekday index.
     */
    private void showChannelPop(int select_type, final List<String> datas) {
        channelSelectPopup = (ChannelSelectPopup) new ChannelSelectPopup(this, datas).createPopup();
        if (select_type != 1) {
            channelSelectPopup.setTitleText(getString(R.string.week));
        }
        channelSelectPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        channelSelectPopup.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                channelSelectPopup.dismiss();
                if (select_type == 1) {
                    setChannelId(datas, position);
                } else if (select_type == 2) {
                    weekDay = position;
                    alarm_week_tv.setText(datas.get(position));
                    refreshAlarmTime();
                } else if (select_type == 3) {
                    // The smart day picker writes smartWeekDay.
                    smartWeekDay = position;
                    smart_alarm_week_tv.setText(datas.get(position));
                    refreshSmartTime();
                }
            }
        });
    }

    /**
     * Marks the time popup as the one that sure acts on and stores the slot index for setTime.
     */
    private void showTimePickerPop(String startTime, String endTime, int position) {
        type = 4;
        schedulId = position;
        timePop = (DoubleDatePickerPopup) new DoubleDatePickerPopup(this, startTime, endTime).createPopup();
        timePop.sureTextOnClickListener(this);
        timePop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    /**
     * Asks for the device user and password before a reset, restart, disk format or credential
     * update. A second call while the popup is showing is ignored. Both fields must be non-empty
     * after trimming.
     */
    private void showAccountPop(final int action) {
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        accountPopup = (AccountPopup) new AccountPopup(this).createPopup();
        accountPopup.setTitleText(info.getEqupId());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = accountPopup.getAccount().trim();
                String pwd = accountPopup.getPassword().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.account).requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.password).requestFocus();
                    return;
                }
                // CKECK_PWD sends the typed pair as 2036 instead of comparing; the popup closes
                // either way.
                if (action == CKECK_PWD) {
                    String cmd = String.format("{\"device_id\":\"%s\",\"local_user\":%s,\"local_pwd\":%s}",
                            info.getEqupId(), JSONObject.quote(username), JSONObject.quote(pwd));
                    Result exec = BitdogInterface.getInstance().exec(2036, cmd, 1);
                    if (exec.getExecResult() == 0) {
                        showProgressDialog();
                    }
                    accountPopup.dismiss();
                    return;
                }
                // Other actions go ahead only when the typed pair matches the stored local user
                // and password; on a mismatch the popup stays open.
                if (username.equals(info.getLocalUser()) && pwd.equals(info.getLocalPwd())) {
                    showProgressDialog();
                    factoryReset(action);
                } else {
                    ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.device_account_password_error));
                }
            }
        });
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        }
    }

    private void showChannelNamePop() {
        // Channel-name edit, prefilled with the current channel's stored name; the sure branch for
        // type 3 reads it.
        type = 3;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.channel_list)).setNameEdit(info.getChannelOrderName(channelID));
        editPopup.setEditHint(getString(R.string.input_channel_name));
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    private void showEditPop() {
        // Device-name edit, prefilled from the shown name; the sure branch for type 2 reads it.
        type = 2;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.dev_name));
        editPopup.setEditHint(getString(R.string.create_dev_name_title));
        editPopup.setNameEdit(mDeviceName.getText().toString());
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    private void showUnBindPop() {
        // Unbind confirmation; the warning text differs when the record's cloud-storage flag is
        // "1".
        type = 1;
        unBindPop = (LoginOutPop) new LoginOutPop(this).createPopup();
        if ("1".equals(info.getUseCloudStorage())) {
            unBindPop.setContentText(getString(R.string.ensuredelete_isVIP));
        } else {
            unBindPop.setContentText(getString(R.string.ensuredelete));
        }
        unBindPop.cancelTextOnClickListener(this).sureTextOnClickListener(this);
        unBindPop.showAtLocation(findViewById(R.id.device_detail_layout), Gravity.CENTER, 0, 0);
    }

    /**
     * Only a successful group change with a returned name updates the group label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == CHANGE_DEVICE_GROUP_REQUEST) {
                    String groupName = data.getStringExtra("change_group_only");
                    if (groupName != null) {
                        mDeviceGroup.setText(groupName);
                    }
                }
            }
        }
    }

    /**
     * 码流参数列表
     *
     * @param chooseType
     * @param datas
     */
    private void showCodingFormatPop(final int chooseType, List<String> datas) {
        // Opens a list popup whose title and row action depend on chooseType. A stream format pick
        // only switches the shown stream on this screen. Code type, resolution and quality picks
        // send 4004, and the playback code and type picks send 4007 and 4008.
        codeFormatPop = (ChannelSelectPopup) new ChannelSelectPopup(this, datas).createPopup();
        switch (chooseType) {
            case POP_CODE_FORMAT_SHOW:
                codeFormatPop.setTitleText(getString(R.string.encoding_format));
                break;
            case POP_CODE_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.coding_type));
                break;
            case POP_RESOLUTION_SHOW:
                codeFormatPop.setTitleText(getString(R.string.resolution));
                break;
            case POP_QUALITY_SHOW:
                codeFormatPop.setTitleText(getString(R.string.graphics_quality));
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
                switch (chooseType) {
                    case POP_CODE_FORMAT_SHOW:
                        streamPosition = position;
                        showCodingParams();
                        break;
                    case POP_CODE_TYPE_SHOW:
                        setCodingParameters(position, POP_CODE_TYPE_SHOW);
                        break;
                    case POP_RESOLUTION_SHOW:
                        setCodingParameters(position, POP_RESOLUTION_SHOW);
                        break;
                    case POP_QUALITY_SHOW:
                        setCodingParameters(position, POP_QUALITY_SHOW);
                        break;
                    case POP_REPLAY_CODE_TYPE_SHOW:
                        replayCodeId = position;
                        setReplayCodeType(replayCodeId);
                        break;
                    case POP_REPLAY_VIDEO_TYPE_SHOW:
                        replayVideoTypeId = position;
                        // Row 2 becomes 3 here and 4 after the +1 in setReplayVideoType, while
                        // rows 0 and 1 become 1 and 2. replayVideoTypeId keeps the unshifted row
                        // for the label.
                        if (position == 2) {
                            position += 1;
                        }
                        setReplayVideoType(position);
                        break;
                }
            }
        });
    }


    private void refreshCodingLinear() {
        if (mAlarmSwitch.isChecked()) {
            mAllCodingLinear.setVisibility(View.VISIBLE);
            showCodingParams();
        } else {
            mAllCodingLinear.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the settings of the stream at streamPosition: format label, code type, resolution and
     * frame rate, plus quality for XVR types. nvrChannelInfo must hold at least streamPosition + 1
     * streams.
     */
    private void showCodingParams() {
        mAllCodingLinear.setVisibility(View.VISIBLE);
        nvrChannelStream = nvrChannelInfo.getStream().get(streamPosition);
        code_type = nvrChannelInfo.getEnable().getNow_code_type();
        encoding_format_id.setText(codeFormatId[streamPosition]);
        if (info.getDeviceDetatilType().contains("XVR")) {
            showQuality();
        }
        setCodeType(code_type);
        setResolutionText();
        setFrameRate(nvrChannelStream);
        // The listener is attached after setCodeType has set the switch state, and a new one
        // replaces it on each call.
        h264_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean z) {
                setH264Switch(z);
            }
        });
    }

    /**
     * The stream's quality value indexes qualityId. Channel type 1 hides the arrow and disables
     * the row, so the quality popup cannot open.
     */
    private void showQuality() {
        graphics_quality_rel.setVisibility(View.VISIBLE);
        findViewById(R.id.graphics_quality_view).setVisibility(View.VISIBLE);
        graphics_quality_tv.setText(qualityId[nvrChannelStream.getQuality()]);
        if (nvrChannelInfo.getChannel_type() == 1) {
            findViewById(R.id.graphics_quality_image).setVisibility(View.GONE);
            graphics_quality_rel.setEnabled(false);
        } else {
            findViewById(R.id.graphics_quality_image).setVisibility(View.VISIBLE);
            graphics_quality_rel.setEnabled(true);
        }
    }

    /**
     * 开关回调
     *
     * @param chekced
     */
    private void setH264Switch(boolean chekced) {
        // Sends isopen for the channel through 4004; the exec result is not checked, so no
        // progress dialog is shown.
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id", info.getEqupId());
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", channelID - 1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelID - 1);
            object.put("isopen", chekced);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(4004, object.toString(), 1);
    }

    /**
     * The bar runs from 0 to the total rate and starts at the current rate, with a label such as
     * 15/25. The listener is replaced on each call.
     */
    private void setFrameRate(DeviceStream stream) {
        FrameRate frameRate = stream.getFrame_rate();
        final String tatol_rate = String.valueOf(frameRate.getTotle_rate());
        final String now_rate = String.valueOf(frameRate.getNow_rate());
        rate_seekbar.setMax(frameRate.getTotle_rate());
        rate_seekbar.setProgress(frameRate.getNow_rate());
        rate_tv.setText(now_rate + "/" + tatol_rate);
        rate_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekBarProgress = i;
                // 0 is shown and sent as 1, so dragging to 0 of 25 shows 1/25.
                if (seekBarProgress == 0) {
                    seekBarProgress = 1;
                }
                rate_tv.setText(String.valueOf(seekBarProgress) + "/" + tatol_rate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The rate is sent only when the drag ends, not on each step.
                setFrameRateProgress(seekBarProgress);
            }
        });
    }

    private void setFrameRateProgress(int progress) {
        // Sends now_rate for the stream on screen through 4004; the reply redraws the section.
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id", info.getEqupId());
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", channelID - 1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelID - 1);
            object.put("stream", streamPosition);
            object.put("now_rate", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result exec = BitdogInterface.getInstance().exec(4004, object.toString(), 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void setResolutionText() {
        List<String> resolution = nvrChannelStream.getResolution();
        // now_resolution is an index into the stream's resolution list.
        resolution_tv.setText(resolution.get(nvrChannelStream.getNow_resolution()));
    }

    private void setCodeType(int type) {
        // type indexes the existing code types. With two names, type 1 shows the second name, and
        // the switch label shows the same name followed by +.
        List<String> codeing_types = nvrChannelInfo.getEnable().getExist_code_type();
        if (codeing_types == null || codeing_types.size() == 0) {
            return;
        }
        this.h264_type_tv.setText(codeing_types.get(type));
        this.h264_check_tv.setText(codeing_types.get(type) + "+");
        StreamEnable enable = nvrChannelInfo.getEnable();
        if (enable != null) {
            // The switch row appears only when enable reports support, and its state then follows
            // isIsopen.
            if (enable.isIssupport()) {
                h264_ll.setVisibility(View.VISIBLE);
                h264_switch.setChecked(enable.isIsopen());
            } else {
                h264_ll.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 码流信息
     */

    private void setCodingParameters(int param, int type) {
        // Sends one changed stream parameter as 4004. param is the picked row: for code type it
        // indexes existCodeingType, for resolution the stream's list, for quality qualityId.
        // Resolution and quality also carry streamPosition.
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id", info.getEqupId());
            object.put("cmd_type", "channel_info");
            object.put("cmd", "cmd_set_param");
            object.put("channel_id", channelID - 1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelID - 1);
            switch (type) {
                case POP_CODE_TYPE_SHOW:
                    object.put("now_code_type", param);//码流封装类型
                    break;
                case POP_RESOLUTION_SHOW:
                    object.put("stream", streamPosition);
                    object.put("now_resolution", param);//分辨率
                    break;
                case POP_QUALITY_SHOW:
                    object.put("stream", streamPosition);
                    object.put("quality", param);//画质
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result exec = BitdogInterface.getInstance().exec(4004, object.toString(), 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 视频类型
     */
    private void setReplayVideoType(int param) {
        // Unlike the 4004 commands, this sends the device id as a number and the channel as
        // 1-based; Long.parseLong throws if the id is not numeric. video_type is param + 1.
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", Long.parseLong(info.getEqupId()));
            object.put("channel", channelID);
            object.put("video_type", param + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result exec = BitdogInterface.getInstance().exec(4008, object.toString(), 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void setReplayCodeType(int param) {
        // data_rate is the picked row of codingType, sent unshifted; the 4007 reply then stores it
        // for channelID - 1.
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", Long.parseLong(info.getEqupId()));
            object.put("channel", channelID);
            object.put("data_rate", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result exec = BitdogInterface.getInstance().exec(4007, object.toString(), 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

}
