/*
 * Lets a user finish resetting a password after a verification code has been emailed. The address
 * arrives in the "email" intent extra, the user types the new password twice plus the code, and
 * the title bar's right text submits them. Requests go through BitdogInterface.exec with command
 * 2022 (send the code again) or 2023 (change the password), and a progress dialog appears only
 * when exec returns 0. The outcome arrives later as a Result event in getCmdResult. The shared
 * countdown timer keeps the resend label disabled for 60 seconds; it starts on creation and after
 * each successful resend, and is cancelled in onDestroy.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.PasswordCheckPop;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class FindPswLastActivity extends BaseActivity  {

    private TitleView titleView;
    private EditText input_new_psw;
    private EditText input_sure_psw;
    private EditText input_code;
    private PasswordCheckPop passwordCheckPop;
    private TextView time_tv;
    private TextView name_mail;
    private String email;
    /**
     * Counts down 60 seconds in 1-second ticks, keeping the resend label disabled while it runs.
     * With 45,300 ms left, integer division gives 45 for the resend_time text.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            time_tv.setFocusable(false);
            time_tv.setEnabled(false);
            int cc = (int) (millisUntilFinished / 1000);
            time_tv.setText(String.format(getString(R.string.resend_time), cc));
        }

        @Override
        public void onFinish() {
            time_tv.setFocusable(true);
            time_tv.setEnabled(true);
            time_tv.setText(getString(R.string.re_send));
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psw_last);
        Intent intent = getIntent();
        // Without the extra, email stays null and is passed as-is to the label and to both
        // requests.
        if (intent != null && intent.hasExtra("email")) {
            email = intent.getStringExtra("email");
        }
        // findViews must run before initPasswordCheckPop, because the popup is bound to
        // input_new_psw, which is null until findViews assigns it.
        findViews();
        initPasswordCheckPop();
        // Starting here keeps resend disabled for the first 60 seconds on this screen.
        timer.start();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Creates the popup once and reuses it on later calls, dismissing it first if it is showing,
     * then binds it to the new-password field with type 936.
     */
    private void initPasswordCheckPop() {
        if (passwordCheckPop == null) {
            passwordCheckPop = (PasswordCheckPop) new PasswordCheckPop(this).createPopup();
        } else {
            if (passwordCheckPop.isShowing()) {
                passwordCheckPop.dismiss();
            }
        }
        passwordCheckPop.setType(936);
        passwordCheckPop.setListener(input_new_psw);
    }

    public void findViews() {
        titleView = (TitleView) findViewById(R.id.findpsw_title);
        input_new_psw = (EditText) findViewById(R.id.input_new_psw);
        input_sure_psw = (EditText) findViewById(R.id.input_sure_psw);
        input_code = (EditText) findViewById(R.id.input_yzm);
        time_tv = (TextView) findViewById(R.id.time_tv);
        name_mail = (TextView) findViewById(R.id.name_mail);
        name_mail.setText(email);
        input_new_psw.setTypeface(Typeface.DEFAULT);
        input_sure_psw.setTypeface(Typeface.DEFAULT);
        titleView.setTitle(R.string.find_title);
        titleView.setTitleRightText(R.string.finish);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckData();
            }
        });
        time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(email);
            }
        });
    }



    /**
     * The name is JSON-quoted, and the dialog is shown only when exec reports 0. The real reply is
     * handled by the 2022 branch of getCmdResult.
     */
    private void sendEmail(String name) {
        String params = String.format("{\"username\":%s}", JSONObject.quote(name));
        Result result = BitdogInterface.getInstance().exec(2022, params, 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }


    /**
     * Checks run in order: both fields non-empty, then equal, then at least 6 characters after
     * trimming, then a non-empty code. For example, "abc12" typed twice fails the length check and
     * clears both fields, while "abc123" against "abc124" only shows two_psw_same.
     */
    public void CheckData() {
        String str_new_psw = input_new_psw.getText().toString().trim();
        String str_sure_psw = input_sure_psw.getText().toString().trim();
        String str_code = input_code.getText().toString().trim();
        if (!TextUtils.isEmpty(str_new_psw) && !TextUtils.isEmpty(str_sure_psw)) {
            if (!str_new_psw.equals(str_sure_psw)) {
                ToastUtils.ToastMessage(this, getString(R.string.two_psw_same));
                return;
            }
            MD5Util.getMD5Encoding(str_new_psw);
            // The two strings are already equal here, so this is effectively one length check.
            if (str_new_psw.length() >= 6 && str_sure_psw.length() >= 6) {
                if (TextUtils.isEmpty(str_code)) {
                    ToastUtils.ToastMessage(this, getString(R.string.yzm_null));
                    return;
                }
                // Sends the trimmed confirmation text, which equals str_new_psw at this point.
                changePwdAction(str_code, email, str_sure_psw);
            } else {
                ToastUtils.ToastMessage(this, getString(R.string.psw_short));
                input_new_psw.getText().clear();
                input_sure_psw.getText().clear();
                return;
            }
        } else {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
        }

    }

    /**
     * Command 2023 uses the key user_name, whereas command 2022 in sendEmail uses username.
     */
    private void changePwdAction(String code, String name, String psw) {
        // values are quoted and escaped so user input cannot break the JSON
        String params = String.format("{\"user_name\":%s,\"password\":%s,\"code\":%s}",
                JSONObject.quote(name), JSONObject.quote(psw), JSONObject.quote(code));
        Result result = BitdogInterface.getInstance().exec(2023, params, 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }


    /**
     * Receives every Result posted on the event bus, but acts only on 2022 and 2023. A null result
     * just dismisses the dialog.
     */
    @Subscribe
    public void getCmdResult(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() == 2023) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                // A successful change closes the screen without any further message.
                finish();
            } else {
                // This branch does not dismiss the dialog itself; code, command and payload go to
                // handleError.
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 2022) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                KLog.getInstance().d("sendEmailAgain--------Success---").print();
                // Restarting the countdown and clearing the stale code go through
                // BitdogInterface.post rather than running inline, as ImageActivity does for its
                // view updates.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        timer.start();
                        input_code.getText().clear();
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

}
