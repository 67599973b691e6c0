/*
 * Runs the login screen, which offers account-and-password login, four social logins and a
 * dropdown of saved accounts. Clicks and typing become numbered BitdogInterface.exec commands, and
 * their outcomes come back as EventBus events to the @Subscribe methods. Three flags record the
 * separate successes: the login command itself, the platform login (command 1003) and the user
 * info. The handler that sees the other two flags already set opens MainActivity. The
 * saved-account popup is built after layout, filtered by prefix while the username field has
 * focus, and lets the user fill in or delete a saved account.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gzch.lsplat.work.mode.LoginRecord;
import com.gzch.lsplat.work.mode.UserInfo;
import com.gzch.lsplat.work.mode.event.LoginHistoryEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.LoginResult;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.DelLoginHistoryAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ButtonUtils;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.HistoryPop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText username;
    private EditText password;

    private TitleView titleView;
    private ImageView touxiang;
    private ImageView down;
    private TextView login;
    private TextView forget;
    private TextView register;
    private TextView googleTx;

    private Context context;
    private int height = 0;

    private boolean isWechat = false;// 是否微信登录
    private String loginName = "";
    private boolean isWebLoginOK = false; // SDK登录接口
    private boolean isPlatformLoginOK = false; // 平台登录接口
    private boolean hasUserInfo = false;// 是否已获取到userInfo
    /**
     * Saved login records; loginHistory replaces this list with the one carried by the event, and
     * inputFilter, setClick and setDel read it.
     */
    private List<LoginRecord> records = new ArrayList<>();

    /**
     * Mirrors whether the username field has focus, so text set while another view has focus does
     * not open the dropdown.
     */
    private boolean isFilter = false;
    /**
     * Accounts shown in the history popup. It is cleared and refilled in place, never reassigned,
     * so it stays the same List object that initHistoryPop hands to HistoryPop.
     */
    private List<String> localhistory = new ArrayList<>();
    private HistoryPop historyPop;
    private DelLoginHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置状态栏颜色
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        findViews();
    }

    /**
     * Rebuilds localhistory from the accounts that start with the typed text. For example, with
     * accounts alice, alan and bob, typing "al" lists alice and alan. An empty match hides the
     * popup, and a non-empty one shows it below the username field if it is not already showing.
     */
    private void inputFilter(String filtername) {
        localhistory.clear();
        for (LoginRecord record : records) {
            if (record.equals(filtername)) {
                continue;
            }
            if (record.getAccount().startsWith(filtername)) {
                localhistory.add(record.getAccount());
            }
        }
        if (localhistory.size() == 0) {
            if (historyPop != null) {
                historyPop.dismiss();
                username.setEnabled(true);
            }
        } else {
            // The isShowing check keeps a popup that is already open from being shown again on
            // every keystroke.
            if (historyPop != null && !historyPop.getPopupWindow().isShowing()) {
                historyPop.showAsDropDown(username);
                username.requestFocus();
                password.setEnabled(true);
            }
        }
        // The adapter is notified last so the rows match the rebuilt list whether the popup was
        // just shown, kept or dismissed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void findViews() {
        titleView = findViewById(R.id.login_title);
        touxiang = findViewById(R.id.touxiang);
        down = findViewById(R.id.down_img);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        googleTx = findViewById(R.id.google_tx);
        // Gives the password field the username field's typeface so both inputs render alike.
        password.setTypeface(username.getTypeface());

        titleView.setStatus(R.drawable.background_shape);

        login = findViewById(R.id.login);
        forget = findViewById(R.id.forget_psw);
        register = findViewById(R.id.register);
        down.setOnClickListener(this);
        register.setOnClickListener(this);
        forget.setOnClickListener(this);
        login.setOnClickListener(this);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.weixin_login).setOnClickListener(this);
        findViewById(R.id.facebook_login).setOnClickListener(this);
        findViewById(R.id.twitter_login).setOnClickListener(this);
        findViewById(R.id.google_login).setOnClickListener(this);
        findViewById(R.id.user_agree).setOnClickListener(this);
        findViewById(R.id.private_agree).setOnClickListener(this);

        // Posting defers the work until the field has been laid out, so the popup is created with
        // the field's measured width rather than zero.
        username.post(new Runnable() {
            @Override
            public void run() {
                height = username.getMeasuredHeight();
                initHistoryPop(username.getMeasuredWidth());
            }
        });
        String string = googleTx.getText().toString().trim();// 谷歌
        SpannableString msp = new SpannableString(string);

        // Colours the first six characters one by one, so the trimmed text of googleTx must be at
        // least six characters long, or setSpan throws IndexOutOfBoundsException.
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#4794D0")), 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#EE3D35")), 1, 2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#C5AA33")), 2, 3, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#4794D0")), 3, 4, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#74B755")), 4, 5, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#EE3D35")), 5, 6, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        googleTx.setText(msp);

        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                isFilter = b;
            }
        });
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit other than one where start equals before clears the password. Typing a
                // character after "ab" gives start 2 and before 0, so the password is cleared.
                // Setting "alice" over "bob" gives start 0 and before 3, which also clears it.
                // Callers that fill both fields must therefore set the username first.
                if (start != before) {
                    password.setText("");
                }
                // Emptying the field hides the dropdown. Filtering only runs while the field has
                // focus.
                if (TextUtils.isEmpty(s)) {
                    if (historyPop != null) {
                        historyPop.dismiss();
                        password.setEnabled(true);
                    }
                } else {
                    if (isFilter) {
                        inputFilter(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        BitdogInterface.getInstance().exec(2028, "", 1);
    }

    private void initHistoryPop(int width) {
        // The popup must exist before setClick and setDel run, because both dismiss it without a
        // null check. It is only created once the post in findViews has run.
        historyPop = (HistoryPop) new HistoryPop(LoginActivity.this, width, localhistory).createPopup();
        historyPop.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // A non-focusable popup leaves keyboard focus in the username field, so the user can keep
        // typing while the list is open.
        historyPop.getPopupWindow().setFocusable(false);
        adapter = historyPop.getAdapter();
        historyPop.adapterOnClickListener(new DelLoginHistoryAdapter.DelHistoryListener() {
            @Override
            public void clickItem(int position) {
                setClick(position);
            }

            @Override
            public void delHistory(int position) {
                setDel(position);
            }
        });
    }

    /**
     * The position is checked against localhistory because the list may have changed since the row
     * was drawn. The record whose account equals the chosen one supplies the password. An empty
     * password leaves the password field untouched. The popup is dismissed in every case.
     */
    private void setClick(int position) {
        if (position < localhistory.size()) {
            String filter = localhistory.get(position);
            String psw = "";
            for (LoginRecord record : records) {
                if (record.equals(filter)) {
                    continue;
                }
                if (record.getAccount().equals(filter)) {
                    psw = record.getPassword();
                }
            }
            // Only a mask is logged, "***" when a password was found and an empty string
            // otherwise, never the password itself.
            KLog.getInstance().e("LoginActivity----psw----- %s", TextUtils.isEmpty(psw) ? "" : "***").print();
            // The username is set before the password because the username's text watcher clears
            // the password on this change.
            username.setText(filter);
            username.setSelection(filter.length());
            if (!TextUtils.isEmpty(psw)) {
                password.setText(psw);
            }
        }
        // The dismiss comes after setText, so a popup that the text watcher's filtering left open
        // is still closed.
        historyPop.dismiss();
        password.setEnabled(true);
    }

    /**
     * Deletes a saved account: it sends command 2063 with the account, then drops it from records
     * and from the visible list. An out-of-range position or an empty account does nothing.
     */
    private void setDel(int position) {
        if (position < localhistory.size()) {
            String filter = localhistory.get(position);
            if (TextUtils.isEmpty(filter)) {
                return;
            }
            // JSONObject.quote adds the surrounding quotes and escapes the account. For example,
            // a"b is sent as {"account":"a\"b"}.
            BitdogInterface.getInstance().exec(2063,
                    String.format("{\"account\":%s}", JSONObject.quote(filter)), 1);
            // the popup lists a filtered subset, so remove the record by account
            for (int i = 0; i < records.size(); i++) {
                if (filter.equals(records.get(i).getAccount())) {
                    // Only the first record with that account is removed, because of the break.
                    records.remove(i);
                    break;
                }
            }
            // localhistory is indexed by the popup row, so it is removed by position rather than
            // by account.
            localhistory.remove(position);
            if (records.size() == 0) {
                if (historyPop != null) {
                    historyPop.dismiss();
                    password.setEnabled(true);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void loginHistory(LoginHistoryEvent event) {
        if (event == null) {
            return;
        }
        if (event.getExecResult() == 0) {
            records = event.getLoginRecordList();
            KLog.getInstance().e("LoginActivity----records----- %s", records).print();
            if (records != null && records.size() > 0) {
                if (records.get(0) == null) {
                    return;
                }
                // The fields are filled inside a Runnable handed to BitdogInterface.post, not
                // directly in the subscriber. The username is set first because setting it clears
                // the password.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        username.setText(records.get(0).getAccount());
                        password.setText(records.get(0).getPassword());
                        if (records.get(0).getAccount() != null) {
                            username.setSelection(records.get(0).getAccount().length());
                        }
                    }
                }, 3);
            }
        }
    }

    /**
     * 检测输入框数据,登录
     */
    public void CheckData() {
        // Both values are trimmed. Leading or trailing spaces in a password are dropped before the
        // empty check and before sending.
        String text1 = username.getText().toString().trim();
        String text2 = password.getText().toString().trim();
        if (TextUtils.isEmpty(text1) || TextUtils.isEmpty(text2)) {
            ToastUtils.ToastMessage(this, getString(R.string.paw_null));
            return;
        } else {
            // For account bob and password p1 the payload is
            // {"account":"bob","password":"p1","local_ip":""}. The progress dialog only appears
            // when exec reports 0, so a rejected command shows nothing further.
            Result result = BitdogInterface.getInstance().exec(2003,
                    String.format("{\"account\":%s,\"password\":%s,\"local_ip\":\"%s\"}",
                            JSONObject.quote(text1), JSONObject.quote(text2), ""), 1);
            if (result.getExecResult() == 0)// 执行成功
                showProgressDialog();
        }
    }


    @Subscribe
    public void loginEvent(final Result result) {
        if (result == null) {
            dismissProgressDialog();// 关闭等待框
            return;
        }
        KLog.getInstance().d("loginEvent----result---- %s", result).print();
        if (result.getCmd() == 1003) {
            // 平台登录
            isPlatformLoginOK = true;
            // Navigation happens here only if the other two successes were already recorded.
            // Otherwise getUserInfo performs it when user info arrives.
            if (isWebLoginOK && hasUserInfo) {
                BitdogInterface.getInstance().putData("islogin", "true");
                dismissProgressDialog();// 关闭等待框
                toMain();
            }
            return;
        }

        if (result.getCmd() == 2003 || result.getCmd() == 2004) {
            if (result.getExecResult() == 0) {// 登录成功 才执行下一步
                isWebLoginOK = true;
                // After a password login (2003), the exit_login_status cache entry is written only
                // when command 2005 returns 0. After a social login (2004), it is written
                // unconditionally.
                if (result.getCmd() == 2003) {
                    Result mResult = BitdogInterface.getInstance().exec(2005, "", 1);
                    if(mResult.getExecResult() == 0) {
                        StringCache.getInstance().addCache("exit_login_status","true");
                    }
                }else {
                    StringCache.getInstance().addCache("exit_login_status","true");
                }
                BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"false\"}", 1);
            } else {// 失败
                dismissProgressDialog();// 关闭等待框
                // For social logins, codes 30001 to 30003 get their own toast and return without
                // calling handleError. Any other failure code, and every failure of command 2003,
                // goes to handleError.
                if (result.getCmd() == 2004) {
                    int msgId = 0;
                    switch (result.getExecResult()) {
                        case 30001:
                            msgId = R.string.client_sharesdk;
                            break;
                        case 30002:
                            msgId = R.string.authorized_failed;
                            break;
                        case 30003:
                            msgId = R.string.authorized_cancel;
                            break;
                    }
                    if (msgId != 0) {
                        final int finalStringId = msgId;
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, finalStringId, Toast.LENGTH_SHORT).show();
                            }
                        }, 3);
                        return;
                    }
                }
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * 获取用户信息
     */
    @Subscribe
    public void getUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            KLog.getInstance().e("LoginActivity getUserInfo userInfo is null!!! ").print();
            dismissProgressDialog();// 关闭等待框
            return;
        }
        if (userInfo.getExecResultCode() == 0) {// 成功
            EventBus.getDefault().post(LoginResult.login());
            KLog.getInstance().e("LoginActivity getUserInfo userInfo userInfo = " + userInfo).print();
            hasUserInfo = true;
            BitdogInterface.getInstance().putData("userInfo", userInfo);// 获取用户信息,保存起来方便后面使用
            if (isWebLoginOK && isPlatformLoginOK) {
                BitdogInterface.getInstance().putData("islogin", "true");
                dismissProgressDialog();// 关闭等待框
                toMain();
            }
        } else {// 失败
            // The failure path passes the code to handleError but does not close the progress
            // dialog here.
            handleError(userInfo.getExecResultCode(), userInfo.getCmd(), userInfo.getObj());
        }
    }

    /**
     * Sends command 2007 with the stored user's id when user info is available, then opens
     * MainActivity. It calls finish so Back does not return to the login screen.
     */
    private void toMain() {
        if (hasUserInfo) {
            if (BitdogInterface.getInstance().getData("userInfo") != null) {
                UserInfo u = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                BitdogInterface.getInstance().exec(2007, u.getUserId(), 2);
            }
        }
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    //判断是否支持Google服务
    private boolean isGooglePlayServiceAvailable() {
        // Only ConnectionResult.SUCCESS counts. Missing, outdated or disabled Play services all
        // return false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(LoginActivity.this)
                == ConnectionResult.SUCCESS;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                //登录
                CheckData();
                break;
            case R.id.forget_psw:
                //忘记密码
                Action.startForgetPswActivity(LoginActivity.this);
                break;
            case R.id.register:
                //注册
                Action.startRegisterActivity(LoginActivity.this);
                break;
            case R.id.private_agree:
                //隐私政策
                WebActivity.start(LoginActivity.this, 1);
                break;
            case R.id.user_agree:
                //用户协议
                WebActivity.start(LoginActivity.this, 2);
                break;
            case R.id.weixin_login:
                //微信登录
                if (ButtonUtils.isFastDoubleClick(R.id.weixin_login)) {
                    return;
                }
                showProgressDialog();
                // The four social payloads differ only in "who": WeChat sends 1, Facebook 2,
                // Google 3 and Twitter 4. Each shows the progress dialog before sending, and
                // loginEvent closes it on failure.
                BitdogInterface.getInstance().exec(2004,
                        "{\"token\":\"\",\"who\":1,\"local_ip\":\"\",\"auto\":1}", 1);
                break;
            case R.id.facebook_login:
                //facebook登录
                if (ButtonUtils.isFastDoubleClick(R.id.facebook_login)) {
                    return;
                }
                showProgressDialog();
                BitdogInterface.getInstance().exec(2004,
                        "{\"token\":\"\",\"who\":2,\"local_ip\":\"\",\"auto\":1}", 1);
                break;
            case R.id.twitter_login:
                //twitter登录
                if (ButtonUtils.isFastDoubleClick(R.id.twitter_login)) {
                    return;
                }
                showProgressDialog();
                BitdogInterface.getInstance().exec(2004,
                        "{\"token\":\"\",\"who\":4,\"local_ip\":\"\",\"auto\":1}", 1);
                break;
            case R.id.google_login:
                //google登录
                if (ButtonUtils.isFastDoubleClick(R.id.google_login)) {
                    return;
                }
                // Google login is only attempted when Play services are usable. Otherwise a toast
                // is shown and no dialog is opened.
                if (isGooglePlayServiceAvailable()) {
                    showProgressDialog();
                    BitdogInterface.getInstance().exec(2004,
                            "{\"token\":\"\",\"who\":3,\"local_ip\":\"\",\"auto\":1}", 1);
                } else {
                    ToastUtils.ToastMessage(LoginActivity.this, getString(R.string.device_not_support));
                }
                break;
        }
    }
}
