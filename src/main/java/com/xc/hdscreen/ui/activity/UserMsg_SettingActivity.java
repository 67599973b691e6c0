/*
 * Lets the user edit one profile text value, either the nickname or the real name, as chosen by
 * the "type" intent extra, with the current value from the "user" extra filled in. Saving trims
 * the input, rejects empty text and closes with no request if nothing changed. Otherwise it sends
 * a JSON request through BitdogInterface.exec with command 2024 or 2025. The final answer arrives
 * later as a Result event in getResult. On success the saved text, kept in detail by check(), is
 * written into the shared UserInfo and the screen closes.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gzch.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class UserMsg_SettingActivity extends BaseActivity {

    /**
     * Values of the "type" extra, and also indexes into titlegroup, so the order of that array
     * must match.
     */
    public static final int User_nickName_setting = 0x00;// 设置昵称
    public static final int User_relname_setting = 0x01;// 设置真实姓名

    private TitleView titleView;
    private EditText detail_msg;
    private ImageView delete_all;

    private String data;
    private String detail;// 内容

    /**
     * Stays -1 when the intent carries no "type" extra.
     */
    private int TYPE = -1;


    /**
     * Title strings indexed by TYPE: 0 gives the nickname title, 1 the real-name title and 2 the
     * help title.
     */
    private int[] titlegroup = {R.string.change_nick,//
            R.string.change_real, //
            R.string.help};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setStatusColor(R.color.bg_top);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg__setting);
        findViews();
    }

    // 绑定控件
    public void findViews() {
        Intent intent = getIntent();

        // Both extras are read once; data is used both to fill in the field and for the unchanged
        // check in check().
        TYPE = intent.getIntExtra("type", -1);
        data = intent.getStringExtra("user");

        titleView = (TitleView) findViewById(R.id.title_information);
        detail_msg = (EditText) findViewById(R.id.detail_msg);
        delete_all = (ImageView) findViewById(R.id.delete_all);
        titleView.setTitleRightText(R.string.save_change);

        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //初始化各项控件内容
        switch (TYPE) {
            case User_nickName_setting:
                detail_msg.setText(data);
                break;
            case User_relname_setting:
                detail_msg.setText(data);
                break;
        }
        // TYPE is used directly as the array index, so only the values 0 to 2 map to a title.
        titleView.setTitle(String.format(getString(titlegroup[TYPE])));
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
        delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detail_msg.getText().clear();
            }
        });
    }

    private void check() {
        // Trimmed so that whitespace-only input counts as empty; kept in a field because getResult
        // reads it after the asynchronous reply.
        detail = detail_msg.getText().toString().trim();
        if (TextUtils.isEmpty(detail)) {
            ToastUtils.ToastMessage(this, getString(R.string.content_null));
            return;
        }
        // The comparison uses the trimmed text: with data "Tom" and input " Tom ", detail is
        // "Tom", so the screen just finishes and no request is sent.
        boolean b = data.equals(detail);
        if (b) {
            finish();
        } else {
            switch (TYPE) {
                case User_nickName_setting:
                    updateNickNameAction(detail);
                    break;
                case User_relname_setting:
                    // The real-name path shows the dialog before sending, and setRealNameAction
                    // dismisses it if the call is refused; the nickname path shows it only after
                    // exec accepts the request.
                    showProgressDialog();
                    setRealNameAction(detail);
                    break;
            }
        }
    }

    /**
     * 设置 昵称名
     */
    private void updateNickNameAction(String NickName) {
        // JSONObject.quote escapes the text and wraps it in quotes, so Tom becomes
        // {"nick_name":"Tom"}.
        String data = String.format("{\"nick_name\":%s}", JSONObject.quote(NickName));
        Result exec = BitdogInterface.getInstance().exec(2024, data, 1);
        // A result of 0 only means the request was accepted; the outcome is delivered later to
        // getResult.
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 设置 真实姓名
     */
    private void setRealNameAction(String realName) {
        String data = String.format("{\"real_name\":%s}", JSONObject.quote(realName));
        Result exec = BitdogInterface.getInstance().exec(2025, data, 1);
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * EventBus subscriber that receives Result events for every command and handles only 2024 and
     * 2025.
     */
    @Subscribe
    public void getResult(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        int cmd = result.getCmd();
        if (cmd == 2024
                || cmd == 2025) {
            int res = result.getExecResult();
            if (res == 0) {
                dismissProgressDialog();
                // The shared UserInfo is read, changed and stored back, so later readers of
                // "userInfo" see the new value; command 2024 updates subName and 2025 updates
                // realName.
                UserInfo userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                if(cmd == 2024){
                    userInfo.setSubName(detail);
                }else if(cmd == 2025){
                    userInfo.setRealName(detail);
                }
                BitdogInterface.getInstance().putData("userInfo", userInfo);
                finish();
            } else {
                // A non-zero code is passed to the base class's handleError together with the
                // command and the returned object.
                handleError(res, result.getCmd(), result.getObj());
            }
        }
    }
}
