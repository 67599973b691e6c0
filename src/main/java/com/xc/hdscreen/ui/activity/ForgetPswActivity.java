/*
 * First step of password recovery: checks the typed email address and asks the core with command
 * 2022 to send a code to it. When that succeeds, it opens FindPswLastActivity with the same
 * address and closes itself.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

public class ForgetPswActivity extends BaseActivity {

    private TitleView titleView;
    private EditText input_name;
    private ImageView imageView;
    private String mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        findViews();
    }

    public void findViews() {
        titleView = (TitleView) findViewById(R.id.forget_title_first);
        imageView = (ImageView) findViewById(R.id.tx);
        input_name = (EditText) findViewById(R.id.input_email_find);
        titleView.setTitle(R.string.find_title);
        titleView.setTitleRightText(R.string.next);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkmail();
            }
        });
    }

    /**
     * An empty field shows mail_null and refocuses the input; a value not matching
     * Patterns.EMAIL_ADDRESS shows mail_error. The trimmed value is kept in mail for the reply
     * handler.
     */
    public void checkmail() {
        mail = input_name.getText().toString().trim();
        if (TextUtils.isEmpty(mail)) {
            ToastUtils.ToastMessage(this, getString(R.string.mail_null));
            input_name.requestFocus();
            return;
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                ToastUtils.ToastMessage(this, getString(R.string.mail_error));
                return;
            }
            String params = String.format("{\"username\":\"%s\"}", mail);
            // The dialog appears only when exec reports 0; the reply is handled in sendEmail.
            Result result = BitdogInterface.getInstance().exec(2022, params, 1);
            if (result.getExecResult() == 0) {
                showProgressDialog();
            }
        }
    }

    /**
     * Dismisses the dialog for every Result before looking at it, including other commands. On a
     * successful 2022 it forwards the mail that checkmail stored.
     */
    @Subscribe
    public void sendEmail(Result result) {
        dismissProgressDialog();
        if (result == null) {
            return;
        }
        if (result.getCmd() == 2022) {
            if (result.getExecResult() == 0) {
                Action.startFindPswLastActivity(this, mail);
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

}
