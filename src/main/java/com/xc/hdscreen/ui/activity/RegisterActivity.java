/*
 * Registers an account from an email, a password typed twice and an emailed code, once the user
 * has ticked the agreement checkbox. Tapping the code label issues command 4009 with the email.
 * Tapping the confirm button runs the field checks, then issues command 2021 with the credentials.
 * Each command returns an immediate code, and a zero opens the progress dialog. The outcome
 * arrives later as an EventBus Result that getCaptcha (4009) or registerEvent (2021) picks out by
 * command number; a successful 4009 starts a 60-second countdown, and a successful 2021 stores two
 * cache flags and closes the screen.
 */
package com.xc.hdscreen.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.LinkTextViewUtils;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.PasswordCheckPop;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private EditText email_input, psw_input, psw_again_input, code_input;
    private String email;
    private TextView codeTextView, sure;
    /**
     * Toggled by both the checkbox image and the agreement text; while it is false the confirm
     * button only shows a tip.
     */
    private boolean isAgree = false;
    private ImageView agreeImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViews();

        initPasswordCheckPop();
    }

    private void initPasswordCheckPop() {
        // The popup is created only once; a later call reuses it, dismissing it first if it is on
        // screen, then reapplies the type and input.
        if (null == passwordCheckPop) {
            passwordCheckPop = (PasswordCheckPop) new PasswordCheckPop(RegisterActivity.this).createPopup();
        } else if (passwordCheckPop.isShowing()) {
            passwordCheckPop.dismiss();
        }
        passwordCheckPop.setType(936);
        // Must run after findViews, because psw_input is null until then; onCreate keeps that
        // order.
        passwordCheckPop.setListener(psw_input);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void findViews() {
        titleView = findViewById(R.id.reg_title);
        titleView.setStatus(R.color.img_background);
        email_input = findViewById(R.id.email_input);
        psw_input = findViewById(R.id.psw_input);
        psw_again_input = findViewById(R.id.psw_again_input);
        code_input = findViewById(R.id.code_input);
        codeTextView = findViewById(R.id.time_tv);
        sure = findViewById(R.id.sure_reg);
        titleView.setTitle(R.string.reg_title);
        codeTextView.setText(getString(R.string.send_email_code));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        agreeImg = findViewById(R.id.agree_img);
        agreeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAgree();
            }
        });
        // Draws the initial unchecked image, since isAgree starts false.
        agreeStatus();
        // Three strings go to LinkTextViewUtils; the spans below are keyed 1 and 2, matching the
        // positions of the two agreement strings, so position 0 gets no span.
        String[] needClick = {getString(R.string.agree_register), getString(R.string.user_agreement), getString(R.string.private_agreement)};
        Map<Integer, ClickableSpan> actionMap = new HashMap<>();
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(RegisterActivity.this, 2);
            }
        };
        actionMap.put(1, userAgreementSpan);
        ClickableSpan privateAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(RegisterActivity.this, 1);
            }
        };
        actionMap.put(2, privateAgreementSpan);
        LinkTextViewUtils.linkText(findViewById(R.id.agree_text), needClick, actionMap);
        // Tapping the text outside a link also toggles agreement, like tapping the image.
        findViewById(R.id.agree_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAgree();
            }
        });
        sure.setOnClickListener(this);
        codeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed email is stored in the field, and Check overwrites it again before
                // registering.
                email = email_input.getText().toString().trim();
                if (!TextUtils.isEmpty(email)) {
                    sendEmail(email);
                } else {
                    ToastUtils.ToastMessage(RegisterActivity.this, getString(R.string.account_null));
                }
            }
        });
    }

    private void clickAgree() {
        isAgree = !isAgree;
        agreeStatus();
    }

    private void agreeStatus() {
        // Guards calls made before findViews has assigned the image.
        if (agreeImg == null) {
            return;
        }
        if (isAgree) {
            agreeImg.setImageResource(R.drawable.choice2);
        } else {
            agreeImg.setImageResource(R.drawable.choice);
        }
    }


    /***
     * 发送验证码
     */
    private void sendEmail(String email) {
        // JSONObject.quote wraps the email in quotes and escapes it, so an input such as a"b
        // becomes "a\"b" and the payload stays valid JSON.
        int regCode = BitdogInterface.getInstance().exec(4009, String.format("{\"user_name\":%s}", JSONObject.quote(email)), 1).getExecResult();
        // A nonzero immediate code shows nothing; after a zero, getCaptcha dismisses the dialog
        // when the 4009 result arrives.
        if (regCode == 0) {//发送成功
            showProgressDialog();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: email, both passwords
     * present, passwords equal, length, then code.
     */
    public void Check() {
        email = email_input.getText().toString().trim();
        String psw2 = psw_input.getText().toString().trim();
        String psw3 = psw_again_input.getText().toString().trim();
        String code = code_input.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.ToastMessage(this, getString(R.string.account_null));
            return;
        }
        if (TextUtils.isEmpty(psw2) || TextUtils.isEmpty(psw3)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
            return;
        }
        if (!psw2.equals(psw3)) {
            ToastUtils.ToastMessage(this, getString(R.string.two_psw_same));
            return;
        }
        // The passwords are already equal here, so this is one length test; "abc12" has 5
        // characters, so both password fields are cleared and must be typed again.
        if (!(psw2.length() >= 6 && psw3.length() >= 6)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_short));
            psw_input.getText().clear();
            psw_again_input.getText().clear();
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.ToastMessage(this, getString(R.string.yzm_null));
            return;
        }

        // Only the first password is sent, and trimming means leading or trailing spaces never
        // reach the request.
        checkUsername(email, psw2, code);
    }


    private void checkUsername(String username, String pwd, String code) {
        // All three values pass through JSONObject.quote for the same escaping as sendEmail.
        int i = BitdogInterface.getInstance().exec(2021, String.format("{\"username\":%s,\"password\":%s,\"code\":%s}",
                JSONObject.quote(username), JSONObject.quote(pwd), JSONObject.quote(code)), 1).getExecResult();
        // registerEvent closes this dialog on success or on a null result.
        if (i == 0) {
            showProgressDialog();
        }
    }

    //注册结果的返回
    @Subscribe
    public void registerEvent(com.pellarel.lsapc.lsacore.mode.Result result) {
        // Both subscribers receive every Result event, so each ignores other commands; a null
        // event still dismisses the dialog.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("registerEvent----result------ %s", result).print();
        if (result.getCmd() == 2021) {
            if (result.getExecResult() == 0) {//注册成功
                // On success the cache flags, dialog dismissal, toast and finish run inside a task
                // handed to BitdogInterface.post, not inline.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        StringCache.getInstance().addCache("key_agree_start_app", "agree_start_sure");
                        StringCache.getInstance().addCache("key_other_agree_start_app1", "agree_start_sure");
                        dismissProgressDialog();
                        ToastUtils.ToastMessage(RegisterActivity.this, getString(R.string.register_success));
                        finish();
                    }
                }, 3);
            } else {
                // The error code, command and payload go to handleError from BaseActivity.
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure_reg) {
            // Without agreement the fields are not validated and no request is sent.
            if (!isAgree) {
                Toast.makeText(this, R.string.agree_tips, Toast.LENGTH_SHORT).show();
            } else {
                Check();
            }
        }
    }

    //请求图片验证码
    public void getImage() {
        //获取验证码
        int getImage = BitdogInterface.getInstance().exec(2017, "", 1).getExecResult();
        // Same pattern as sendEmail: the dialog opens only when the immediate code is zero.
        if (getImage == 0) {//发送成功
            showProgressDialog();
        }
    }

    /**
     * Created lazily by initPasswordCheckPop and dismissed in onDestroy if still showing.
     */
    private PasswordCheckPop passwordCheckPop;

    @Subscribe
    public void getCaptcha(com.pellarel.lsapc.lsacore.mode.Result captcha) {
        if (captcha == null) {
            dismissProgressDialog();
            return;
        }
        if (captcha.getCmd() == 4009) {
            KLog.getInstance().e("registerEvent----SEND_REGISTER_EMAIL_CMD------ %s", captcha).print();
            // On success the countdown starts and the code field is cleared, so the user types the
            // newly sent code.
            if (captcha.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        timer.start();
                        if (code_input.getText() != null)
                            code_input.getText().clear();
                        ToastUtils.ToastMessage(RegisterActivity.this, getString(R.string.find_sendmail));
                    }
                }, 3);
            } else {
                // On this error path the dialog is dismissed directly before handleError.
                dismissProgressDialog();
                handleError(captcha.getExecResult(), captcha.getCmd(), captcha.getObj());
            }
        }
    }

    //计时器
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        // The timer runs 60000 ms, ticking every 1000 ms, and only a successful 4009 result starts
        // it.
        @Override
        public void onTick(long millisUntilFinished) {
            // The label stays disabled for the whole countdown, so no new code can be requested
            // until onFinish.
            codeTextView.setFocusable(false);
            codeTextView.setEnabled(false);
            // Integer division truncates, so 59500 ms remaining shows as 59.
            int time = (int) (millisUntilFinished / 1000);
            codeTextView.setText(String.format(getString(R.string.resend_time), time));
        }

        @Override
        public void onFinish() {
            // Re-enables the label and switches its text to the resend string.
            codeTextView.setFocusable(true);
            codeTextView.setEnabled(true);
            codeTextView.setText(getString(R.string.re_send));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (passwordCheckPop != null && passwordCheckPop.isShowing()) {
            passwordCheckPop.dismiss();
        }
        // Cancelling stops onTick from touching the label after the activity is destroyed.
        timer.cancel();
    }


}
