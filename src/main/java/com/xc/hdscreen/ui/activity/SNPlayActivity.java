/*
 * Plays one device passed in as a Serializable extra, showing a live view and a playback view as
 * fragments in R.id.play_view. Devices whose detail type is "IPC_5" get the VR fragment as their
 * live view; all others get the preview fragment. The title's right button switches from live view
 * to playback. In playback it opens a date picker, whose choice is posted on EventBus as
 * "select_time". Back, from the title or the system, returns from playback to live view and
 * otherwise closes; the title hides in landscape and shows in portrait.
 */
package com.xc.hdscreen.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import com.gzch.lsplat.work.mode.ChannelInfoEntity;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.EventClientRequestManager;
import com.xc.hdscreen.service.SystemEventService;
import com.xc.hdscreen.ui.dialog.MyDatePickerDialog;
import com.xc.hdscreen.ui.fragement.SNPlaybackFragment;
import com.xc.hdscreen.ui.fragement.SNPreViewFragment;
import com.xc.hdscreen.ui.fragement.SnVrFragment;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ScreenOrientationUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SNPlayActivity  extends BaseActivity {
    /**
     * Key for the device both in the start Intent and in each fragment's argument Bundle.
     */
    public static final String SN_LOGIN_DEVICE_KEY = "sn_login_play_device_key";
    public static final String PLAY_BACK_FRAGMENT_TAG = "play_back_fg_tag";
    public static final String PREVIEW_FRAGMENT_TAG = "preview_fg_tag";
    public static final String VR_FRAGMENT_TAG = "vr_fg_tag";
    /**
     * Read from the Intent in initView; a missing device finishes the activity before any fragment
     * is shown.
     */
    private EqupInfo device;
    private TitleView mTitle;

    public static void start(Context context, EqupInfo device) {
        Intent intent = new Intent(context, SNPlayActivity.class);
        intent.putExtra(SN_LOGIN_DEVICE_KEY, device);
        context.startActivity(intent);
    }

    @Override
    public void bindServiceSuccess() {
        SystemEventService systemEventService = getSystemEventService();
        if (null != systemEventService) {
            systemEventService.setTimeCompute(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snplay);
        // Paired with stop in onDestroy.
        ScreenOrientationUtil.getInstance().start(this);
        initView();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.sn_login_title);

        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From playback, resets the right icon to the switch image and returns to the live
                // view that fits the device type; from any other fragment it closes.
                if(PLAY_BACK_FRAGMENT_TAG.equals(getContentFragmentKEY())){
                    mTitle.setRightImg(R.drawable.icon_switch_3x);
                    if("IPC_5".equals(device.getDeviceDetatilType())){
                        showFg(VR_FRAGMENT_TAG);
                    }else{
                        showFg(PREVIEW_FRAGMENT_TAG);
                    }
                }else {
                    finish();
                }
            }
        });
        mTitle.setRightImg(R.drawable.icon_switch_3x);
        mTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From live or VR view this switches to playback and sets the date icon; in
                // playback the same button opens the date picker instead.
                if(PREVIEW_FRAGMENT_TAG.equals(getContentFragmentKEY())||VR_FRAGMENT_TAG.equals(getContentFragmentKEY())){
                    showFg(PLAY_BACK_FRAGMENT_TAG);
                    mTitle.setRightImg(R.drawable.icon_date3x);
                }else if(PLAY_BACK_FRAGMENT_TAG.equals(getContentFragmentKEY())){
                   // This local cn shadows the field of the same name and only seeds the picker
                   // with today's date.
                   final Calendar cn = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new MyDatePickerDialog(SNPlayActivity.this,dateListener,cn.get(Calendar.YEAR),cn.get(Calendar.MONTH),cn.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            }
        });
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra(SN_LOGIN_DEVICE_KEY)) {
                device = (EqupInfo) intent.getSerializableExtra(SN_LOGIN_DEVICE_KEY);
                // Non-IPC devices get a channel list built locally: for channelSum 4, channels 1
                // to 4 named CH1 to CH4, each with an order number equal to its channel; a sum of
                // 0 leaves the list empty.
                if(null!=device && !device.isIPC()){
                    int channelSum =  device.getChannelSum();
                    List<ChannelInfoEntity> channelInfoEntities = new ArrayList<>();
                    for (int i = 1;i<=channelSum;i++){
                       ChannelInfoEntity entity = new ChannelInfoEntity();
                       entity.setDevice_id(device.getEqupId());
                       entity.setChannel_name("CH"+i);
                       entity.setChannel(i);
                       entity.setOrder_num(i);
                       channelInfoEntities.add(entity);
                    }
                    device.setInfoEntitys(channelInfoEntities);
                }
            }
        }
        // Finishes when the extra is absent or null, so later handlers can rely on device being
        // set.
        if (null == device) {
            finish();
            return;
        }

        // Falls back from the name to the device id when the name is empty, and to "SN" when the
        // id is also null.
        String title = null;
        if (!TextUtils.isEmpty(device.getDeviceName())) {
            title = device.getDeviceName();
        } else {
            title = device.getEqupId();
        }
        if (title == null) {
            title = "SN";
        }
        mTitle.setTitle(title);
        if("IPC_5".equals(device.getDeviceDetatilType())){
            showFg(VR_FRAGMENT_TAG);
        }else{
            showFg(PREVIEW_FRAGMENT_TAG);
        }
    }

    /**
     * Releases the current fragment's resources through closeAll, then posts a task that sleeps
     * 200 ms. That task posts another, which builds a fresh Bundle with the device and shows the
     * fragment for key.
     */
    public void showFg(final String key){
        Fragment fragment = getContentFragment();
       if(null!=fragment && fragment instanceof BaseFragment){
           ((BaseFragment) fragment).closeAll();
       }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                }catch (Exception e){
                    e.printStackTrace();
                }
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The device is read when the inner task runs, not when showFg is called.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(SN_LOGIN_DEVICE_KEY,device);
                        showFragment(key,bundle);
                    }
                },3);
            }
        },1);

    }

    /**
     * Registers one fragment class per tag; showFragment picks among them by these keys.
     */
    @Override
    public void addFragment() {
        super.addFragment();
        addFragment(PREVIEW_FRAGMENT_TAG, SNPreViewFragment.class);
        addFragment(PLAY_BACK_FRAGMENT_TAG, SNPlaybackFragment.class);
        addFragment(VR_FRAGMENT_TAG, SnVrFragment.class);
    }

    /**
     * Every tag maps to the same container, so the fragments take turns in one view.
     */
    @Override
    public int getFramentLayoutID(String tag) {
        return R.id.play_view;
    }

    @Override
    public boolean hasFragment() {
        return true;
    }


    @Override
    public void onBackPressed() {

        // Same switching as the title's left button, keeping both back paths in step.
        if(PLAY_BACK_FRAGMENT_TAG.equals(getContentFragmentKEY())) {
            mTitle.setRightImg(R.drawable.icon_switch_3x);
            if("IPC_5".equals(device.getDeviceDetatilType())){
                showFg(VR_FRAGMENT_TAG);
            }else{
                showFg(PREVIEW_FRAGMENT_TAG);
            }
        }else{
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other orientation values leave the title as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(null!=mTitle){
                mTitle.setVisibility(View.VISIBLE);
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(null!=mTitle){
                mTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenOrientationUtil.getInstance().stop();
    }


    private Calendar cn ;
    /**
     * Posted events carry the chosen date under the name "select_time".
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            cn = Calendar.getInstance();
            // Calendar months are zero-based, matching the picker's month argument; set changes
            // only the date, so the time of day stays as it was when the listener ran.
            cn.set(year, month, day);
            EventBus.getDefault().post(
                    new EventClientRequestManager("select_time", cn));
        }
    };
}
