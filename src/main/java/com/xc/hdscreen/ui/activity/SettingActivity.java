/*
 * Settings screen that toggles push notifications, a flow-tips flag and a traffic-limit choice,
 * and opens the clear-cache, summer-time, suggestion, version, unbind and about screens. Push
 * state lives on the BitdogInterface side: each resume sends command 2006, and getResult, an
 * EventBus subscriber run on the main thread, updates the msgCheck icon and isChecked as 2006,
 * 2008 and 2009 replies arrive. openJpush reads isChecked to choose between sending 2008 and 2009,
 * so a tap before the 2006 reply acts on the default false. The flow-tips flag and the spinner
 * position are kept locally through StringCache and TrafficLimitValue.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gzch.lsplat.work.mode.UserInfo;
import com.gzch.lsplat.work.utils.TrafficLimitValue;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.dialog.AgreementPopUtils;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ButtonUtils;
import com.xc.hdscreen.widget.pop.AppSettingPopup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    private TitleView settingTitle;
    private ImageView msgCheck;
    /**
     * Mirrors the push state as last reported in getResult; openJpush uses it to pick enable
     * (2008) or disable (2009).
     */
    private boolean isChecked = false;
    private RelativeLayout sumSet;
    private Spinner spinner;
    private ArrayAdapter spinnerAdapter;
    private long intervalTime;
    private RelativeLayout suggest;
    private RelativeLayout versionLook;
    private LinearLayout activitySetting;
    private TextView summerTime;
    private TextView summShow;
    private UserInfo userInfo;
    /**
     * The only request code onActivityResult reacts to; a RESULT_OK reply with it opens the
     * suggestion screen.
     */
    private static final int AGREE_REQUEST_CODE = 749;
    private static final int AGREE_REQUEST_START = 2;
    private AppSettingPopup pop;
    private ImageView flowTipsCheck;
    /**
     * True means flow tips are on; setFlowTips and onClick keep it in step with the flowTipsCheck
     * icon and the "flow_tips_key" cache entry.
     */
    private boolean flowStatus = false;

    /**
     * Held across taps so that a popup still showing from an earlier tap on suggest is dismissed
     * before a new one is built.
     */
    private AppSettingPopup agreementPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgressDialog();
        // Called here rather than in onCreate so the summer-time label and push state are re-read
        // whenever the screen returns to the front, for example after SummerTimeSetActivity
        // closes.
        initData();
    }

    private void initView() {
        settingTitle = findViewById(R.id.setting_title);
        flowTipsCheck = findViewById(R.id.flow_tips_check);
        msgCheck = findViewById(R.id.msg_check);
        suggest = findViewById(R.id.suggest);
        versionLook = findViewById(R.id.version_look);
        sumSet = findViewById(R.id.sum_set);
        activitySetting = findViewById(R.id.activity_setting);
        summerTime = findViewById(R.id.summer_time);
        summShow = findViewById(R.id.summ_show);
        spinner = findViewById(R.id.flow_spinner);
        // The entries come from TrafficLimitValue.array_2 and the saved value picks the first
        // selection, so the spinner index and the stored value are the same number; any later
        // report of that first item just saves the same position again.
        spinnerAdapter = ArrayAdapter.createFromResource(this, TrafficLimitValue.array_2,R.layout.flow_spinner_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(TrafficLimitValue.getInstance().get());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TrafficLimitValue.getInstance().save(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The push icon starts in the off state until the 2006 reply sets it in getResult.
        msgCheck.setBackgroundResource(R.drawable.icon_zuo_nor);
        settingTitle.setTitle(R.string.main_setting);
        settingTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sumSet.setOnClickListener(this);
        msgCheck.setOnClickListener(this);
        suggest.setOnClickListener(this);
        versionLook.setOnClickListener(this);
        findViewById(R.id.unbundle_rl).setOnClickListener(this);
        findViewById(R.id.flow_tips_check).setOnClickListener(this);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        // About uses its own listener rather than the shared onClick switch.
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        // The flow-tips icon is set from the cache once here; onClick keeps it current after that.
        setFlowTips();
    }

    private void setFlowTips(){
        if(null != flowTipsCheck){
            // The default "open_flow_tips" makes a missing entry count as on. Only a non-empty
            // value other than that string turns it off, e.g. "close_flow_tips" written by onClick
            // gives flowStatus false.
            String str = StringCache.getInstance().queryCache("flow_tips_key", "open_flow_tips");
            if(!TextUtils.isEmpty(str) && !"open_flow_tips".equals(str)){
                //关闭
                flowStatus = false;
                flowTipsCheck.setBackgroundResource(R.drawable.icon_zuo_nor);
            } else {
                //开启
                flowStatus = true;
                flowTipsCheck.setBackgroundResource(R.drawable.icon_you_nor);
            }
        }

    }

    private void initData() {
        // The "itemPosition" entry is shown as stored, with "0" when absent.
        String summerTimeShow = StringCache.getInstance().queryCache("itemPosition","0");
        summShow.setText(summerTimeShow);
        // Re-read on each resume; openJpush needs it non-null to send the user id with 2008.
        userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");

        showProgressDialog();
        // Asks for the current push state; the answer comes back as a Result with cmd 2006 in
        // getResult, which also dismisses the progress dialog.
        BitdogInterface.getInstance().exec(2006, "", 2);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.flow_tips_check:
                // The icon is chosen from the old flowStatus before it is flipped: tips that were
                // on get the off icon, and the reverse.
                if(flowStatus){
                    //关闭
                    flowTipsCheck.setBackgroundResource(R.drawable.icon_zuo_nor);
                } else {
                    flowTipsCheck.setBackgroundResource(R.drawable.icon_you_nor);
                }
                flowStatus = !flowStatus;
                // The new state is saved at once, so setFlowTips reads it the next time this
                // screen is created.
                StringCache.getInstance().addCache("flow_tips_key", flowStatus?"open_flow_tips":"close_flow_tips");
                break;
            case R.id.clear_cache: //清除缓存
                // A new popup is built on each tap and stored in pop, which the two listeners
                // below read when they fire.
                pop = (AppSettingPopup) new AppSettingPopup(SettingActivity.this).createPopup();
                pop.noTitle()
                        .setContentText(getString(R.string.clear_cache_tips))
                        .setSureText(getString(R.string.sure));
                pop.cancelTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });

                pop.sureTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Command 2071 is sent and the success toast is shown without waiting for
                        // a Result; getResult handles only 2006, 2008 and 2009.
                        BitdogInterface.getInstance().exec(2071, "", 1);
                        Toast.makeText(SettingActivity.this, R.string.clear_cache_ok , Toast.LENGTH_SHORT).show();
                        pop.dismiss();
                    }
                });
                // Posting runs the show on a later pass of the main loop, after this click
                // handling has returned.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                });
                break;

            case R.id.msg_check:
                // Taps that ButtonUtils reports as a fast double click are dropped, so a second
                // quick tap does not send another push command.
                if (ButtonUtils.isFastDoubleClick(R.id.msg_check))
                    return;
                openJpush();
                break;
            case R.id.sum_set:
                // The current label reaches SummerTimeSetActivity through the "str" cache key
                // rather than an Intent extra.
                StringCache.getInstance().addCache("str", summShow.getText().toString());
                startActivity(new Intent(SettingActivity.this, SummerTimeSetActivity.class));
                break;
            case R.id.suggest:
                if(agreementPop != null && agreementPop.isShowing()){
                    agreementPop.dismiss();
                }
                // createPop may return null, in which case the suggestion screen opens straight
                // away; otherwise the popup is shown, and the Runnable given here is its route to
                // the suggestion screen.
                agreementPop = AgreementPopUtils.createPop(this, 504, new Runnable() {
                    @Override
                    public void run() {
                        Action.startSuggestionActivity(SettingActivity.this);
                    }
                }, null);

                if(null == agreementPop){
                    Action.startSuggestionActivity(this);
                } else {
                    suggest.post(new Runnable() {
                        @Override
                        public void run() {
                            agreementPop.showAtLocation(suggest, Gravity.CENTER, 0,0);
                        }
                    });
                }
                break;
            case R.id.version_look:
                Action.startCheckVersionActivity(SettingActivity.this);
                break;
            case R.id.unbundle_rl:
                startActivity(new Intent(SettingActivity.this, UnBindActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a screen started with AGREE_REQUEST_CODE that returns RESULT_OK leads on to the
        // suggestion screen.
        if(requestCode == AGREE_REQUEST_CODE && resultCode == RESULT_OK){
            Action.startSuggestionActivity(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getResult(Result result) {
        if (result == null) {
            return;
        }
        KLog.getInstance().d("SettingActivity-----reslut %s", result).print();

        if (result.getCmd() == 2006) { //查询推送是否打开
            dismissProgressDialog();
            // On a nonzero result the icon and isChecked both show push as off.
            if (result.getExecResult() == 0) {
                msgCheck.setBackgroundResource(R.drawable.icon_you_nor);
                isChecked = true;
            } else {
                msgCheck.setBackgroundResource(R.drawable.icon_zuo_nor);
                isChecked = false;
            }
        } else if (result.getCmd() == 2008) {  //打开推送
            dismissProgressDialog();
            // A failed enable shows the off icon but leaves isChecked as it was.
            if (result.getExecResult() == 0) {
                isChecked = true;
                msgCheck.setBackgroundResource(R.drawable.icon_you_nor);

            } else {
                msgCheck.setBackgroundResource(R.drawable.icon_zuo_nor);
            }

            //关闭推送
        } else if (result.getCmd() == 2009) {
            dismissProgressDialog();
            isChecked = false;
            msgCheck.setBackgroundResource(R.drawable.icon_zuo_nor);
        }
    }

    private void openJpush () {
        // Only a logged-in user with userInfo loaded gets the progress dialog and a real toggle:
        // off sends 2008 with the user id, on sends 2009. In every other case 2009 is sent
        // whatever isChecked holds.
        if ("true".equals(BitdogInterface.getInstance().getData("islogin")) && userInfo != null) {
            showProgressDialog();
            if (!isChecked) {
                BitdogInterface.getInstance().exec(2008, userInfo.getUserId(), 2);
            } else {
                BitdogInterface.getInstance().exec(2009, "", 2);
            }
        } else {
                BitdogInterface.getInstance().exec(2009, "", 2);
        }
    }

}
