/*
 * Shows the user's profile page and routes its entries to other screens. onCreate binds the views
 * and click listeners once. onResume refreshes the shown values each time the page returns: it
 * shows the cached itemPosition value, and then either the name, email and avatar from the
 * userInfo object when the islogin flag is the string "true", or a login prompt and the default
 * icon. onClick dispatches on the view id. The about, cloud device and message entries open the
 * login screen when the user is not logged in, and the suggestion entry may show an agreement
 * popup first.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.dialog.AgreementPopUtils;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.widget.pop.AppSettingPopup;

/**
 * 我的界面
 *
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {
    private TextView nick_name, email;
    private RelativeLayout version_rel, summer, suggest, download, imgSet, mainSetting;
    private CircleImageView imageView;
    private TextView summ_show;
    /**
     * Re-read in every onResume; onClick uses the value from the latest resume.
     */
    private UserInfo userinfo;
    private LinearLayout about_me;
    private TitleView mine_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        findViews();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to "0" when nothing is stored and is shown as text unchanged.
        String summer_cache = StringCache.getInstance().queryCache("itemPosition","0");
        summ_show.setText(summer_cache);
        userinfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
        // The logged-in view needs both a non-null userInfo and an islogin flag equal to "true";
        // if either is missing, the logged-out state is shown.
        if(userinfo != null && "true".equals(BitdogInterface.getInstance().getData("islogin"))){

            // The name falls back from sub-name to email to empty; for example, no sub-name but an
            // email shows the email as the name.
            if (!TextUtils.isEmpty(userinfo.getSubName())){
                nick_name.setText(userinfo.getSubName());
            }else if (!TextUtils.isEmpty(userinfo.getEmail())) {
                nick_name.setText(userinfo.getEmail());
            } else {
                nick_name.setText("");
            }

            // A non-empty email is placed into the email_mine format string; otherwise the field
            // is cleared.
            if (!TextUtils.isEmpty(userinfo.getEmail())){
                email.setText(String.format(getString(R.string.email_mine),userinfo.getEmail()));
            }else {
                email.setText("");
            }

            Glide.with(MineActivity.this).load(userinfo.getUserIconPath())   //加载图片
                    .into(imageView);
        }else {
            // The logged-out state resets the icon, the name and the email on every resume, so
            // values left from an earlier login do not stay on screen.
            Glide.with(MineActivity.this)
                    .load(R.drawable.icon_channel_3x).into(imageView);
            nick_name.setText(R.string.please_login);
            email.setText("");
        }
    }

    private void findViews() {
        mine_title = findViewById(R.id.m_title);
        nick_name = findViewById(R.id.name_mine);
        summ_show = findViewById(R.id.summ_show);
        imageView = findViewById(R.id.mine_img);
        email = findViewById(R.id.email_mine);

        version_rel = findViewById(R.id.version_look);
        summer = findViewById(R.id.sum_set);
        about_me = findViewById(R.id.about_me);
        suggest = findViewById(R.id.suggest);
        download = findViewById(R.id.download);
        imgSet = findViewById(R.id.img_set);
        mainSetting = findViewById(R.id.main_setting);

        version_rel.setOnClickListener(this);
        summer.setOnClickListener(this);
        about_me.setOnClickListener(this);
        suggest.setOnClickListener(this);
        imgSet.setOnClickListener(this);
        mainSetting.setOnClickListener(this);
        download.setOnClickListener(this);
        // These two views are not kept in fields; their listeners are set straight on the found
        // views.
        findViewById(R.id.msg_set).setOnClickListener(this);
        findViewById(R.id.cloud_device).setOnClickListener(this);
        mine_title.setTitle(R.string.mine);
        mine_title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.about_me:
                // Unlike the other gated entries, this one also requires the userInfo read in
                // onResume, whose email is passed on.
                if("true".equals(BitdogInterface.getInstance().getData("islogin")) && userinfo != null){
                    Action.startUserMessageActivity(this,userinfo.getEmail());
                }else {
                    Action.startLoginActivity(this);
                }
                break;

            case R.id.cloud_device:
                // Only the login flag is checked here, not userinfo; msg_set below does the same.
                if("true".equals(BitdogInterface.getInstance().getData("islogin"))){
                    Action.startCloudDeviceNvrActivity(this);
                }else {
                    Action.startLoginActivity(this);
                }

                break;

            case R.id.download:
                Intent intent = new Intent();
                intent.setClass(MineActivity.this, DownloadActivity.class);
                startActivity(intent);
                break;
            case R.id.img_set:
                Intent intent1 = new Intent(this,ImageActivity.class);
                startActivity(intent1);
                break;
            case R.id.main_setting:
                Action.startSettingActivity(this);
                break;
            case R.id.version_look:
                Action.startCheckVersionActivity(this);
                break;
            case R.id.sum_set:
                // As in SettingActivity: the shown value goes to SummerTimeSetActivity under "str".
                StringCache.getInstance().addCache("str", summ_show.getText().toString());
                startActivity(new Intent(this, SummerTimeSetActivity.class));
                break;
            case R.id.suggest:
                // The feedback agreement is asked for first, unless it is already agreed.
                AppSettingPopup agreementPop = AgreementPopUtils.createPop(this, AgreementPopUtils.FEEDBACK_POP, new Runnable() {
                    @Override
                    public void run() {
                        Action.startSuggestionActivity(MineActivity.this);
                    }
                }, null);
                // When createPop returns null, the suggestion screen opens straight away;
                // otherwise the popup is centred in the window of the clicked view, with the
                // Runnable above set to open the same screen.
                if (agreementPop == null) {
                    Action.startSuggestionActivity(this);
                } else {
                    agreementPop.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.msg_set:
                if("true".equals(BitdogInterface.getInstance().getData("islogin"))){
                    Action.startEventDeviceActivity(this);
                }else {
                    Action.startLoginActivity(this);
                }
                break;
            default:
                break;
        }
    }
}
