/*
 * Runs the startup login sequence as a singleton that listens on EventBus. start does nothing when
 * the application already reports a main screen. Otherwise it registers for events and, after the
 * old-data migration, checks the cached exit_login_status flag to either run command 2028 or go
 * straight to a platform-only login. Login history arrives as a LoginHistoryEvent and leads to an
 * account-and-password login (2003) or a third-party login (2004). The Result events for these and
 * for command 1003 are combined through flags until jumpToMainActivity sets isComplete or opens
 * FirstAgreeActivity, and destroy unregisters only after isComplete is set.
 */
package com.xc.hdscreen.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gzch.lsplat.work.db.FreeipOldDataMigration;
import com.gzch.lsplat.work.mode.LoginRecord;
import com.gzch.lsplat.work.mode.UserInfo;
import com.gzch.lsplat.work.mode.event.LoginHistoryEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.base.MyApplication;
import com.xc.hdscreen.ui.activity.FirstAgreeActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class StartPageHandle {

    private static final StartPageHandle ourInstance = new StartPageHandle();

    /**
     * Starts empty, so jumpToMainActivity can test it before any history arrives; it is filled
     * from the first login record.
     */
    private String account = "";
    private String password;

    /**
     * These flags are set by the Result handlers, and the handlers and jumpToMainActivity combine
     * them to decide when to jump.
     */
    private volatile boolean isPlatformLoginOK = false;//平台登录反馈
    private volatile boolean isWebLoginOK = false;//web登录反馈
    private volatile boolean hasUserInfo = false;
    private volatile boolean onlyLoginPlatform = false;

    private boolean needAgree = true;
    private boolean agreeCheck = false;
    /**
     * Records a jump that was deferred until the agreement result (cmd 2072) arrives.
     */
    private boolean isRunToMain = false;
    /**
     * Stops the agreement screen from being opened more than once.
     */
    private boolean isStartAgree = false;
    private boolean isHasUserInfo = false;

    private boolean isComplete = false;

    /**
     * Set when FirstAgreeActivity should open but no activity is attached; the UI reads it through
     * isNeedFirstAgreeActivity.
     */
    private boolean isNeedFirstAgreeActivity = false;

    private Activity activity;

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isNeedFirstAgreeActivity() {
        return isNeedFirstAgreeActivity;
    }

    public void setNeedFirstAgreeActivity(boolean needFirstAgreeActivity) {
        isNeedFirstAgreeActivity = needFirstAgreeActivity;
    }

    public void setActivity(Activity mActivity) {
        activity = mActivity;
    }

    public static StartPageHandle getInstance() {
        return ourInstance;
    }

    private StartPageHandle() {
    }

    /**
     * 主界面已存在时不处理,否则读取本地登录记录并登录
     */
    public void start() {
        // If the context is MyApplication and hasMain returns true, start returns before
        // registering, so no login runs.
        Context context = BitdogInterface.getInstance().getApplicationContext();
        if (context != null) {
            try {
                if (context instanceof MyApplication) {
                    if (((MyApplication) context).hasMain()) {
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
        // The guard is needed because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // With needAgree false and agreeCheck true, each branch of jumpToMainActivity ends by
        // setting isComplete rather than opening the agreement screen.
        needAgree = false;
        agreeCheck = true;
        FreeipOldDataMigration.getInstance().start(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    getLocalHistory();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Any failure while reading history falls back to the platform-only login.
                    onlyLoginPlatform = true;
                    jumpToMainActivity();
                }
            }
        });
    }


    public void destroy() {
        // Before isComplete is set, destroy does nothing, so the subscriber keeps receiving
        // pending results.
        if (isComplete) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
                activity = null;
            }
        }
    }

    private void getLocalHistory() {
        String ret = StringCache.getInstance().queryCache("exit_login_status", "");
        KLog.getInstance().d("debug EXIT_LOGIN_STATUS ret = " + ret).print();
        // Only the exact value "true", which the Result handler caches after a successful login,
        // leads to command 2028; any other value, including the empty default, goes platform-only.
        if ("true".equals(StringCache.getInstance().queryCache("exit_login_status", ""))) {
            setLog("get locale history start...");
            onlyLoginPlatform = false;
            Result oldRet = BitdogInterface.getInstance().exec(2028, "", 1);
            // On 0 the method simply returns, and the flow continues only through the events
            // handled below.
            if (oldRet.getExecResult() == 0) {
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
    public void loginHistory(LoginHistoryEvent lhe) {
        if (lhe == null) {
            jumpToMainActivity();
            return;
        }

        if (lhe.getExecResult() == 0) {
            setLog("result get locale history ");
            List<LoginRecord> loginRecordList = lhe.getLoginRecordList();
            if (loginRecordList != null && loginRecordList.size() > 0 && loginRecordList.get(0) != null) {
                account = loginRecordList.get(0).getAccount();
                password = loginRecordList.get(0).getPassword();
                if ("account_login".equals(loginRecordList.get(0).getLoginType())) {
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                        autioLogin(account, password);
                        return;
                    }
                } else {
                    String loginWho = loginRecordList.get(0).getLoginType();
                    int who = -1;
                    if ("wechat_login".equals(loginWho)) {
                        who = 1;
                    }
                    if ("facebook_login".equals(loginWho)) {
                        who = 2;
                    }
                    if ("google_login".equals(loginWho)) {
                        who = 3;
                    }
                    if ("twitter_login".equals(loginWho)) {
                        who = 4;
                    }
                    if (who != -1) {
                        BitdogInterface.getInstance().exec(2004, String.format("{\"token\":\"\",\"who\":%d,\"local_ip\":\"\"}", who), 1);
                        return;
                    }
                }
            }
        }
        onlyLoginPlatform = true;
        jumpToMainActivity();
        setLog("result history try 2 main ");
    }

    /**
     * Both branches send command 1003 with user_name set to the remembered account only after a
     * successful web login, and to an empty string otherwise. need_return is 0 on the
     * platform-only path and 2 on the other. JSONObject.quote adds the surrounding quotes and
     * escapes, so the account a"b becomes "a\"b".
     */
    private void jumpToMainActivity() {
        if (onlyLoginPlatform) {
            setLog("jpmain onlyLoginPlatform ");
            String toAccount = "";
            if (isWebLoginOK && !TextUtils.isEmpty(account)) {
                toAccount = account;
            }
            String user_name = String.format("{\"user_name\":%s,\"local_ip\":\"\",\"need_return\":0}", JSONObject.quote(toAccount));
            BitdogInterface.getInstance().exec(1003, user_name, 1);
            if (needAgree) {
                setLog("jpmain needAgree ");
                if (isStartAgree) {
                    return;
                }
                setLog("jpmain 2 first ");
                isStartAgree = true;
                if (activity != null) {
                    Intent intent = new Intent(activity, FirstAgreeActivity.class);
                    activity.startActivity(intent);
                } else {
                    // With no activity attached, the pending screen is only flagged for the UI.
                    isNeedFirstAgreeActivity = true;
                }
                return;
            }
            isComplete = true;
            setLog("jpmain 2 main ");
        } else {
            String toAccount = "";
            if (isWebLoginOK && !TextUtils.isEmpty(account)) {
                toAccount = account;
            }
            String user_name = String.format("{\"user_name\":%s,\"local_ip\":\"\",\"need_return\":2}", JSONObject.quote(toAccount));
            BitdogInterface.getInstance().exec(1003, user_name, 1);
            if (!agreeCheck) {
                setLog("jpmain agreeCheck return ");
                // With agreeCheck still false, the jump is recorded and finished later by the 2072
                // result.
                isRunToMain = true;
                return;
            }
            if (needAgree) {
                setLog("jpmain isStartAgree return ");
                if (isStartAgree) {
                    return;
                }
                setLog("jpmain 2 firstcss");
                isStartAgree = true;
                if (activity != null) {
                    Intent intent = new Intent(activity, FirstAgreeActivity.class);
                    activity.startActivity(intent);
                } else {
                    isNeedFirstAgreeActivity = true;
                }
            } else {
                setLog("jpmain 2 maincsss");
                isComplete = true;
            }
        }
    }


    /**
     * 账号密码自动登录
     */
    private void autioLogin(String account, String password) {
        // Both values are JSON-quoted; local_ip is filled with an empty string, giving
        // "local_ip":"".
        String autioLogin = String.format("{\"account\":%s,\"password\":%s,\"local_ip\":\"%s\"}", JSONObject.quote(account), JSONObject.quote(password), "");
        BitdogInterface.getInstance().exec(2003, autioLogin, 1);
    }


    /**
     * 使用eventbus 时，将post进行处理
     */
    @Subscribe
    public void autioLoginEvent(Result result) {
        if (result != null) {
            if (result.getCmd() == 2072) {
                String agree_start_app = StringCache.getInstance().queryCache("key_agree_start_app", "");
                StringCache.getInstance().addCache("login_user_id", "");
                setLog("get agreement result ");
                agreeCheck = true;
                setLog("get agreement result runmain = " + isRunToMain);
                setLog("get agreement result issa = " + isStartAgree);
                if (result.getExecResult() != 0 && !"agree_start_sure".equals(agree_start_app)) {
                    if (isRunToMain) {
                        if (isStartAgree) {
                            isComplete = true;
                            return;
                        }
                        isStartAgree = true;
                        isComplete = true;
                        setLog("get agreement result 2 main");
                    }
                } else {
                    if (isRunToMain) {
                        if (isStartAgree) {
                            isComplete = true;
                            return;
                        }
                        isStartAgree = true;
                        setLog("get agreement result 2 first ");
                        if (activity != null) {
                            Intent intent = new Intent(activity, FirstAgreeActivity.class);
                            activity.startActivity(intent);
                        } else {
                            isNeedFirstAgreeActivity = true;
                        }
                    }
                }
            }
        }

        if (result == null) {
            jumpToMainActivity();
            return;
        }
        KLog.getInstance().d("LoadingActivity autioLoginEvent result = " + result).print();
        // For the platform result: if web login and user info are already in, the login is marked
        // and cached before jumping. If the platform-only path is pending, the flag is cleared and
        // jumpToMainActivity runs through its other branch, which sends 1003 again with
        // need_return 2.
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
        } else if (result.getCmd() == 2003 || result.getCmd() == 2004) {
            // Success on either login sets isWebLoginOK, and 2003 also sets hasUserInfo and tries
            // to parse the user info from the data field.
            if (result.getExecResult() == 0) {
                isWebLoginOK = true;
                if (result.getCmd() == 2003) {
                    hasUserInfo = true;
                    StringCache.getInstance().addCache("exit_login_status", "true");
                    if (result.getObj() != null && result.getObj() instanceof JSONObject) {
                        JSONObject obj = (JSONObject) result.getObj();
                        if (obj != null) {
                            UserInfo userInfo = UserInfo.parse(obj.optString("data"));
                            if (userInfo == null) {
                                //只获取一次，不重试
                                BitdogInterface.getInstance().exec(2005, "", 1);
                            } else {
                                isHasUserInfo = true;
                                BitdogInterface.getInstance().putData("userInfo", userInfo);
                            }
                        }
                    } else {
                        //只获取一次，不重试
                        BitdogInterface.getInstance().exec(2005, "", 1);
                    }
                } else {
                    StringCache.getInstance().addCache("exit_login_status", "true");
                }
                // Runs after either successful login; the jump happens here only if the platform
                // result has already arrived, and otherwise the 1003 handler above makes it.
                BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 1);
                if (isPlatformLoginOK) {
                    BitdogInterface.getInstance().putData("islogin", "true");
                    jumpToMainActivity();
                }
            } else {
                // A failed login jumps with whatever value onlyLoginPlatform currently holds.
                jumpToMainActivity();
            }
        }
    }

    private void setLog(String value) {
        KLog.getInstance().d("loading log cct %s", value).ws(3).print();
    }

}
