/*
 * Lets a user change the account password. The title bar's right text runs check(), which
 * validates the three fields and submits the old and new password as command 2026. The reply
 * arrives later as a Result event on changPwdEvent. On success the app is exited through
 * MyApplication and the login screen is started, so the user has to sign in again. A
 * PasswordCheckPop is bound to the new-password field while the screen is created.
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
import com.xc.hdscreen.base.MyApplication;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.PasswordCheckPop;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ChangePswActivity extends BaseActivity {
    private EditText before_psw;
    private EditText new_psw;
    private EditText sure_psw;

    /**
     * Trimmed values captured by check(). ss holds the confirmation, and it is ss, not psw2, that
     * is sent as the new password.
     */
    private String psw1;
    private String psw2;
    private String ss;
    private TitleView titleView;
    private PasswordCheckPop       passwordCheckPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //给沉浸式状态栏（SystemBar）设置背景颜色，这里我们取值bg_top
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        findViews();

        initPasswordCheckPop();
    }

    /**
     * Creates the popup on first use, or hides it if it is already showing, then sets type 936 and
     * attaches it to new_psw. It must run after findViews(), or new_psw is still null.
     */
    private void initPasswordCheckPop() {

        if (passwordCheckPop == null) {

            passwordCheckPop = (PasswordCheckPop) new PasswordCheckPop(this).createPopup();

        } else if (passwordCheckPop.isShowing()) {

            passwordCheckPop.dismiss();

        }

        passwordCheckPop.setType(936);
        passwordCheckPop.setListener(new_psw);

    }

    public void findViews() {
        before_psw = (EditText) findViewById(R.id.input_before_psw);
        new_psw = (EditText) findViewById(R.id.input_new_psw);
        sure_psw = (EditText) findViewById(R.id.input_sure_psw);

        titleView = findViewById(R.id.title_changepsw);
        titleView.setTitle(R.string.change_psw);
        titleView.setTitleRightText(R.string.save_change);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    /**
     * Checks run in order: all three fields non-empty, then new equals confirmation, then every
     * value at least 6 characters after trimming. For example, new "pass12" with confirm "pass13"
     * fails the match test and clears only the two new fields. New and confirm both "abc" pass the
     * match test, fail the length test and clear all three fields.
     */
    private void check() {
        psw1 = before_psw.getText().toString().trim();
        psw2 = new_psw.getText().toString().trim();
        ss = sure_psw.getText().toString().trim();
        // 密码均不可为空
        if (!TextUtils.isEmpty(psw1) && !TextUtils.isEmpty(psw2) && !TextUtils.isEmpty(ss)) {
            // 两次输入的新密码之间检测
            if (!psw2.equals(ss)) {
                ToastUtils.ToastMessage(this, getString(R.string.two_psw_same));
                new_psw.getText().clear();
                sure_psw.getText().clear();
                return;
            }
            // 密码长度不小于6
            if (psw1.length() >= 6 && psw2.length() >= 6 && ss.length() >= 6) {
                showProgressDialog();
                // JSONObject.quote escapes quotes and backslashes and adds the surrounding quotes,
                // so a password such as a"b still gives valid JSON.
                String para = String.format("{\"old_pwd\":%s,\"new_pwd\":%s}", JSONObject.quote(psw1), JSONObject.quote(ss));
                Result result = BitdogInterface.getInstance().exec(2026, para, 1);
                // A non-zero immediate result counts as failure: the dialog is closed here and the
                // error reported. Otherwise the outcome is awaited in changPwdEvent.
                if (result.getExecResult() != 0) {
                    dismissProgressDialog();
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            } else {
                ToastUtils.ToastMessage(this, getString(R.string.psw_short));
                before_psw.getText().clear();
                new_psw.getText().clear();
                sure_psw.getText().clear();
                return;
            }
        } else {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
            return;
        }

    }

    /**
     * Receives every Result posted on the bus, so it acts only on command 2026. A null result only
     * closes the progress dialog.
     */
    @Subscribe
    public void changPwdEvent(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("changPwdEvent----result---- %s", result).print();
        if (result.getCmd() == 2026) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.change_info_success));
                toLogin();
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * Calls exit() on the application object when it is present, then starts LoginActivity from
     * this context.
     */
    private void toLogin() {
        MyApplication app = (MyApplication) getApplication();
        if (app != null) {
            app.exit();
        }
        startActivity(new Intent(this, LoginActivity.class));
    }

}
