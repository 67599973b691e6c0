/*
 * Startup screen that decides between FirstAgreeActivity and the main screen, and tries to restore
 * the last login on the way. onCreate checks stored consent; without it, it sends command 2072 and
 * later navigation waits for that reply. It then runs a data migration whose callback reads login
 * history through command 2028, and loginHistory replays the first record as an account login
 * (2003) or a third-party login (2004). Replies come back through autioLoginEvent, which combines
 * the volatile flags and calls jumpToMainActivity. That method always sends command 1003 before
 * navigating. isStartAgree, isRunToMain and agreeCheck, the last two kept under a lock on this,
 * stop the agreement reply and jumpToMainActivity from launching twice.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gzch.lsplat.work.db.FreeipOldDataMigration;
import com.gzch.lsplat.work.mode.LoginRecord;
import com.gzch.lsplat.work.mode.UserInfo;
import com.gzch.lsplat.work.mode.event.LoginHistoryEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.widget.pop.AppSettingPopup;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

    private TextView logCat;
    private String account = "";
    private String password;
    /**
     * Flags combined by autioLoginEvent and jumpToMainActivity: platform (1003) reply seen,
     * account or third-party login succeeded, user info present, and whether navigation may skip
     * waiting for the agreement reply.
     */
    private volatile boolean isPlatformLoginOK = false;
    private volatile boolean isWebLoginOK = false;
    private volatile boolean hasUserInfo = false;
    private volatile boolean onlyLoginPlatform = false;
    /**
     * needAgree picks FirstAgreeActivity over the main screen; agreeCheck becomes true once
     * consent is stored or the 2072 reply has arrived.
     */
    private boolean needAgree = true;
    private boolean agreeCheck = false;

    private AppSettingPopup pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        logCat = findViewById(R.id.log_cat);
        showProgressDialog();
        String cacheMsg = StringCache.getInstance().queryCache(
                "key_agree_start_app",
                "");
        // Consent counts as given only when the cached value equals "agree_start_sure"; in every
        // other case command 2072 is sent.
        if (!"agree_start_sure".equals(cacheMsg)) {
            needAgree = true;
            agreeCheck = false;
            showProgressDialog();
            setLog("request_agreement start...");
            BitdogInterface.getInstance().exec(2072, "{\"agree_type\":2}", 1);
        } else {
            setLog("jp request_agreement start...");
            needAgree = false;
            agreeCheck = true;
        }
        // The callback dismisses the dialog, waits 100 ms and reads history; any exception there
        // falls back to a platform-only start.
        FreeipOldDataMigration.getInstance().start(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    getLocalHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                    onlyLoginPlatform = true;
                    jumpToMainActivity();
                }
            }
        });
    }

    private void getLocalHistory() {
        // exit_login_status is set to "true" after a successful login in autioLoginEvent, and only
        // then is command 2028 sent. Its records arrive in loginHistory; a non-zero synchronous
        // result falls straight back to a platform-only start.
        String isLogin = StringCache.getInstance().queryCache("exit_login_status", "");
        if ("true".equals(isLogin)) {
            setLog("get locale history start...");
            onlyLoginPlatform = false;
            Result result = BitdogInterface.getInstance().exec(2028, "", 1);
            if (result.getExecResult() == 0) {
                onlyLoginPlatform = false;
            } else {
                onlyLoginPlatform = true;
                jumpToMainActivity();
            }
        } else {
            setLog("jp get locale history start...");
            onlyLoginPlatform = true;
            jumpToMainActivity();
        }
    }

    @Subscribe
    public void loginHistory(LoginHistoryEvent event) {
        if (event == null) {
            jumpToMainActivity();
            return;
        }
        if (event.getExecResult() == 0) {
            setLog("result get locale history ");
            List<LoginRecord> list = event.getLoginRecordList();
            if (list == null || list.size() <= 0 || list.get(0) == null) {
                onlyLoginPlatform = true;
                jumpToMainActivity();
                setLog("result history try 2 main ");
                return;
            }
            account = list.get(0).getAccount();
            password = list.get(0).getPassword();
            if ("account_login".equals(list.get(0).getLoginType())) {
                // An account login is replayed only when both the stored account and password are
                // non-empty.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    autioLogin(account, password);
                } else {
                    onlyLoginPlatform = true;
                    jumpToMainActivity();
                    setLog("result history try 2 main ");
                }

            } else {
                // Map the stored third-party login type to its "who" code
                String loginType = list.get(0).getLoginType();
                int who;
                if ("wechat_login".equals(loginType)) {
                    who = 1;
                } else if ("facebook_login".equals(loginType)) {
                    who = 2;
                } else if ("google_login".equals(loginType)) {
                    who = 3;
                } else if ("twitter_login".equals(loginType)) {
                    who = 4;
                } else {
                    who = -1;
                }
                // For a recognized type the request carries only the who code, with empty token
                // and local_ip; an unknown type (-1) falls back to a platform-only start.
                if (who != -1) {
                    BitdogInterface.getInstance().exec(2004,
                            String.format("{\"token\":\"%s\",\"who\":%d,\"local_ip\":\"%s\"}",
                                    "",
                                    who,
                                    ""),
                            1);
                } else {
                    onlyLoginPlatform = true;
                    jumpToMainActivity();
                    setLog("result history try 2 main ");
                }

            }


        } else {
            onlyLoginPlatform = true;
            jumpToMainActivity();
            setLog("result history try 2 main ");
        }
    }

    /**
     * Both values go through JSONObject.quote, so the format adds no quotes around them; the reply
     * reaches autioLoginEvent as cmd 2003.
     */
    private void autioLogin(String account, String password) {
        BitdogInterface.getInstance().exec(
                2003,
                String.format("{\"account\":%s,\"password\":%s,\"local_ip\":\"%s\"}",
                        JSONObject.quote(account),
                        JSONObject.quote(password),
                        ""),
                1);
    }

    /**
     * Builds a one-button popup with the connection-error text; confirming dismisses it and exits
     * the app. It is shown by posting to loading_img so that showAtLocation runs on that view's
     * queue, and if the view is missing nothing is shown. The key listener returns false, so key
     * events are not consumed.
     */
    private void showErrorPop() {
        pop = (AppSettingPopup) new AppSettingPopup(this).createPopup();
        pop.noTitle().setContentText(getString(R.string.http_connect_error))
                .setSureText(getString(R.string.sure));
        pop.setOneButton(true);
        pop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                exitApp();
            }
        });

        pop.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        final View loadingImg = findViewById(R.id.loading_img);
        if (loadingImg != null) {
            loadingImg.post(new Runnable() {
                @Override
                public void run() {
                    pop.showAtLocation(loadingImg, Gravity.CENTER, 0, 0);
                }
            });
        }

    }

    /**
     * Handles three groups of replies in turn: the agreement reply (2072), the platform reply
     * (1003) and the login replies (2003/2004). A 2072 result falls through the later checks
     * without matching any of them.
     */
    @Subscribe
    public void autioLoginEvent(Result result) {
        if (result != null) {
            if (result.getCmd() == 2072) {
                dismissProgressDialog();
                String cacheMsg = StringCache.getInstance().queryCache(
                        "key_agree_start_app",
                        "");
                StringCache.getInstance().addCache("login_user_id", "");
                setLog("get agreement result ");
                final boolean runToMain;
                // If jumpToMainActivity ran first with agreeCheck false, it set isRunToMain and
                // returned, so this reply does the navigation. If this reply comes first,
                // runToMain is false and only agreeCheck is set, and the later jumpToMainActivity
                // navigates itself.
                synchronized (this) {
                    agreeCheck = true;
                    runToMain = isRunToMain;
                }
                setLog("get agreement result runmain = " + isRunToMain);
                setLog("get agreement result issa = " + isStartAgree);
                // A failed 2072 with no stored consent leads to the main screen; success, or
                // consent already stored, leads to FirstAgreeActivity.
                if (result.getExecResult() != 0 && !"agree_start_sure".equals(cacheMsg)) {
                    if (runToMain) {
                        if (isStartAgree) {
                            return;
                        }
                        isStartAgree = true;
                        setLog("get agreement result 2 main");
                        Action.startMainActivity(this);
                        finish();
                    }
                } else {
                    if (runToMain) {
                        if (isStartAgree) {
                            return;
                        }
                        isStartAgree = true;
                        setLog("get agreement result 2 first ");
                        startActivity(new Intent(this, FirstAgreeActivity.class));
                        finish();
                    }
                }
            }
        }
        if (result == null) {
            jumpToMainActivity();
            return;
        }
        KLog.getInstance().d("LoadingActivity autioLoginEvent result = " + result).print();
        // The user counts as logged in only when web login and user info are also present.
        // Otherwise, in the platform-only case, the flag is cleared before jumping, so a later
        // call of jumpToMainActivity takes the waiting branch.
        if (result.getCmd() == 1003) {
            setLog("get plat result ");
            isPlatformLoginOK = true;
            if (isWebLoginOK && hasUserInfo) {
                BitdogInterface.getInstance().putData("islogin", "true");
                StringCache.getInstance().addCache("exit_login_status", "true");
                jumpToMainActivity();
            } else {
                setLog("get plat result 123");
                if (onlyLoginPlatform) {
                    setLog("get plat result 2 main");
                    onlyLoginPlatform = false;
                    jumpToMainActivity();
                }
            }
            return;
        }
        // On success, 2003 also stores user info parsed from the "data" field of a JSONObject
        // payload; when the payload is missing or does not parse, command 2005 is sent instead.
        // Both 2003 and 2004 then send command 2014, and they navigate now only if the 1003 reply
        // has already been seen.
        if (result.getCmd() == 2003
                || result.getCmd() == 2004) {
            if (result.getExecResult() == 0) {
                isWebLoginOK = true;
                if (result.getCmd() == 2003) {
                    hasUserInfo = true;
                    StringCache.getInstance().addCache("exit_login_status", "true");
                    if (result.getObj() == null || !(result.getObj() instanceof JSONObject)) {
                        BitdogInterface.getInstance().exec(2005, "", 1);
                    } else {
                        JSONObject json = (JSONObject) result.getObj();
                        if (json != null) {
                            UserInfo info = UserInfo.parse(json.optString("data"));
                            if (info == null) {
                                BitdogInterface.getInstance().exec(2005, "", 1);
                            } else {
                                hasUserInfo = true;
                                BitdogInterface.getInstance().putData("userInfo", info);
                            }
                        }
                    }
                } else {
                    StringCache.getInstance().addCache("exit_login_status", "true");
                }

                BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 1);
                if (isPlatformLoginOK) {
                    BitdogInterface.getInstance().putData("islogin", "true");
                    jumpToMainActivity();
                }
            } else {
                // A failed login still proceeds to navigation after handleError.
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
                jumpToMainActivity();
            }
        }
    }

    private void setLog(String msg) {
    }

    /**
     * isStartAgree is set before a guarded launch, so a second caller returns instead of launching
     * again. isRunToMain records that jumpToMainActivity wanted to navigate before the agreement
     * reply arrived.
     */
    private boolean isStartAgree = false;
    private boolean isRunToMain = false;

    /**
     * Sends command 1003 with user_name set to the account only when web login succeeded and the
     * account is non-empty, and to "" otherwise. The platform-only branch uses need_return 0 and
     * navigates at once; the other uses need_return 2 and waits for agreeCheck. Example: a stored
     * account login whose 2003 succeeds after the 1003 reply sends the quoted account here.
     */
    private void jumpToMainActivity() {
        String accountFormat = "{\"user_name\":%s,\"local_ip\":\"\",\"need_return\":0}";
        if (onlyLoginPlatform) {
            setLog("jpmain onlyLoginPlatform ");
            BitdogInterface.getInstance().exec(
                    1003,
                    String.format(accountFormat, JSONObject.quote((isWebLoginOK && !TextUtils.isEmpty(account)) ? account : "")),
                    1);
            if (needAgree) {
                setLog("jpmain needAgree ");
                if (isStartAgree) {
                    return;
                }
                setLog("jpmain 2 first ");
                isStartAgree = true;
                startActivity(new Intent(this, FirstAgreeActivity.class));
                finish();
            } else {
                setLog("jpmain 2 main ");
                Action.startMainActivity(this);
                finish();
            }
        } else {

            BitdogInterface.getInstance().exec(
                    1003,
                    String.format("{\"user_name\":%s,\"local_ip\":\"\",\"need_return\":2}",
                            JSONObject.quote((isWebLoginOK && !TextUtils.isEmpty(account)) ? account : "")),
                    1);


            synchronized (this) {
                if (!agreeCheck) {
                    setLog("jpmain agreeCheck return ");
                    isRunToMain = true;
                    return;
                }
            }
            if (needAgree) {
                setLog("jpmain isStartAgree return ");
                if (isStartAgree) {
                    return;
                }
                setLog("jpmain 2 firstcss");
                isStartAgree = true;
                startActivity(new Intent(this, FirstAgreeActivity.class));
                finish();
            } else {
                setLog("jpmain 2 maincsss");
                Action.startMainActivity(this);
                finish();
            }
        }
    }
}
