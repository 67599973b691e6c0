package com.gzch.lsplat.third;

import android.text.TextUtils;
import android.util.Base64;

import com.gzch.lsplat.work.PlatformWork;
import com.gzch.lsplat.work.WorkContext;
import com.gzch.lsplat.work.db.SQLiteHelper;
import com.gzch.lsplat.work.mode.OrderFreeIPItem;
import com.gzch.lsplat.work.mode.UserInfo;
import com.gzch.lsplat.work.mode.event.OrderItemFreeIPEvent;
import com.gzch.lsplat.work.mode.event.PayResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Worker for the web account: login, registration and password codes, profile and avatar,
 * feedback, the image captcha, and the cloud-service plans of a device channel (list and free
 * plan).
 */
public class WebLoginOrPayWork extends PlatformWork {

    private static final String TAG = "WebLoginOrPayWork";

    private static final int cmdLogin = 2003;
    private static final int cmdUserInfo = 2005;
    private static final int cmdCaptcha = 2017;
    private static final int cmdRegister = 2021;
    private static final int cmdResetCode = 2022;
    private static final int cmdResetPassword = 2023;
    private static final int cmdNickName = 2024;
    private static final int cmdRealName = 2025;
    private static final int cmdChangePassword = 2026;
    private static final int cmdAvatar = 2029;
    private static final int cmdFeedback = 2050;
    private static final int cmdRegisterCode = 4009;
    private static final int cmdFreePlan = 3007;
    private static final int cmdPlans = 3013;

    private static final int[] CMDS = {cmdLogin, cmdUserInfo, cmdCaptcha, cmdRegister, cmdResetCode,
            cmdResetPassword, cmdNickName, cmdRealName, cmdChangePassword, cmdAvatar, cmdFeedback,
            cmdRegisterCode, cmdFreePlan, cmdPlans};

    private static final String ACCOUNT_LOGIN = "account_login";

    public WebLoginOrPayWork() {
        super(CMDS);
    }

    @Override
    public Result worked(int cmd, String jsonInfo, int from) {
        KLog.getInstance().d("WebLoginOrPayWork cmd = %d", cmd).tag(TAG).print();
        JSONObject js = parse(jsonInfo);
        if (js == null) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        try {
            switch (cmd) {
                case cmdLogin:
                    return login(cmd, js, from);
                case cmdUserInfo:
                    return userInfo(cmd, from);
                case cmdCaptcha:
                    return captcha(cmd, from);
                case cmdRegisterCode:
                    return answer(call(cmd, "user/register_code", body("user_name", js.optString("user_name"))), from);
                case cmdRegister:
                    return answer(call(cmd, "user/register", body("user_name", js.optString("username"),
                            "password", js.optString("password"), "code", js.optString("code"))), from);
                case cmdResetCode:
                    return answer(call(cmd, "user/reset_code", body("user_name", js.optString("username"))), from);
                case cmdResetPassword:
                    return resetPassword(cmd, js, from);
                case cmdNickName:
                    return answer(call(cmd, "user/update", body("nick_name", js.optString("nick_name"))), from);
                case cmdRealName:
                    return answer(call(cmd, "user/update", body("real_name", js.optString("real_name"))), from);
                case cmdChangePassword:
                    return changePassword(cmd, js, from);
                case cmdAvatar:
                    return avatar(cmd, js, from);
                case cmdFeedback:
                    return feedback(cmd, js, from);
                case cmdPlans:
                    return plans(cmd, js, from);
                case cmdFreePlan:
                    return freePlan(cmd, js, from);
            }
        } catch (JSONException e) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        return null;
    }

    /** A JSON object of key, value pairs. */
    private static JSONObject body(Object... pairs) throws JSONException {
        JSONObject b = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            b.put((String) pairs[i], pairs[i + 1]);
        }
        return b;
    }

    /**
     * Posts the Result for callers that wait on EventBus (from 1) and returns it. The answers to a
     * password change and to feedback go out on the main thread: their screens show a toast and
     * close right in the handler.
     */
    protected static Result answer(Result result, int from) {
        if (result.getCmd() == cmdChangePassword || result.getCmd() == cmdFeedback) {
            return answerOnMain(result, from);
        }
        return PlatformWork.answer(result, from);
    }

    private static JSONObject data(Result r) {
        return r.getObj() instanceof JSONObject ? ((JSONObject) r.getObj()).optJSONObject("data") : null;
    }

    private static SQLiteHelper db() {
        SQLiteHelper helper = BitdogInterface.getInstance().getSQLiteHelper();
        return helper != null ? helper : SQLiteHelper.getInstance();
    }

    /**
     * On success the account and password go to the login history, the account becomes the
     * current one, the reply (user info under "data") is posted, and the platform login (1003) is
     * started for the account.
     */
    private Result login(int cmd, JSONObject js, int from) throws JSONException {
        String account = js.optString("account");
        String password = js.optString("password");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd), from);
        }
        Result r = call(cmd, "user/login", body("user_name", account, "password", password));
        if (r.getExecResult() == 0) {
            db().saveLoginRecord(account, password, ACCOUNT_LOGIN);
            WorkContext.ACCOUNT = account;
        }
        answer(r, from);
        if (r.getExecResult() == 0) {
            BitdogInterface.getInstance().exec(1003, body("user_name", account, "local_ip",
                    js.optString("local_ip"), "need_return", 0).toString(), 1);
        }
        return r;
    }

    /** Posts the user's profile as a UserInfo (cmd 2005). */
    private Result userInfo(int cmd, int from) {
        Result r = call(cmd, "user/info", new JSONObject());
        UserInfo info = null;
        if (r.getExecResult() == 0) {
            JSONObject data = data(r);
            info = data == null ? null : UserInfo.parse(data.toString());
            if (info == null) {
                r = Result.getFastResult(CODE_FAIL, cmd);
            } else {
                info.setResult(cmd, 0);
            }
        }
        if (info == null) {
            info = new UserInfo(cmd, r.getExecResult(), r.getObj());
        }
        if (from == 1) {
            EventBus.getDefault().post(info);
        }
        return Result.getFastResult(r.getExecResult(), cmd).setObj(info);
    }

    /** The address of a new captcha image (a String obj). */
    private Result captcha(int cmd, int from) {
        Result r = call(cmd, "captcha/new", new JSONObject());
        if (r.getExecResult() == 0) {
            JSONObject data = data(r);
            r = Result.getFastResult(0, cmd).setObj(data == null ? "" : data.optString("url"));
        }
        return answer(r, from);
    }

    private Result resetPassword(int cmd, JSONObject js, int from) throws JSONException {
        String account = js.optString("user_name");
        String password = js.optString("password");
        Result r = call(cmd, "user/reset_password", body("user_name", account, "password", password,
                "code", js.optString("code")));
        if (r.getExecResult() == 0) {
            updateSavedPassword(account, password);
        }
        return answer(r, from);
    }

    private Result changePassword(int cmd, JSONObject js, int from) throws JSONException {
        String password = js.optString("new_pwd");
        Result r = call(cmd, "user/change_password", body("old_pwd", js.optString("old_pwd"),
                "new_pwd", password));
        if (r.getExecResult() == 0) {
            updateSavedPassword(WorkContext.ACCOUNT, password);
        }
        return answer(r, from);
    }

    /** A saved password login of the account keeps working with its new password. */
    private static void updateSavedPassword(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        for (JSONObject row : db().queryLoginRecords()) {
            if (account.equals(row.optString("account")) && ACCOUNT_LOGIN.equals(row.optString("login_type"))) {
                db().saveLoginRecord(account, password, ACCOUNT_LOGIN);
            }
        }
    }

    /** Uploads the picture at file_path as the user's avatar. */
    private Result avatar(int cmd, JSONObject js, int from) throws JSONException {
        File file = new File(js.optString("file_path"));
        byte[] bytes = readFile(file);
        if (bytes == null) {
            return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd).setObj("cannot read " + file), from);
        }
        return answer(call(cmd, "user/avatar", body("file_name", file.getName(),
                "data", Base64.encodeToString(bytes, Base64.NO_WRAP))), from);
    }

    /** Sends the feedback; pic is the path of a picture to attach, or "null". */
    private Result feedback(int cmd, JSONObject js, int from) throws JSONException {
        JSONObject b = body("message", js.optString("message"), "email", js.optString("email"),
                "phone", js.optString("phone"));
        String pic = js.optString("pic");
        if (!TextUtils.isEmpty(pic) && !"null".equals(pic)) {
            File file = new File(pic);
            byte[] bytes = readFile(file);
            if (bytes == null) {
                return answer(Result.getFastResult(CODE_BAD_PARAMS, cmd).setObj("cannot read " + file), from);
            }
            b.put("pic_name", file.getName());
            b.put("pic", Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        return answer(call(cmd, "feedback/add", b), from);
    }

    /** The sales packages of a device channel with its service end time and active flag. */
    private Result plans(int cmd, JSONObject js, int from) throws JSONException {
        Result r = call(cmd, "service/plans", body("device_id", js.optString("device_id"),
                "channel", js.optString("channel")));
        OrderItemFreeIPEvent event;
        JSONObject data = data(r);
        if (r.getExecResult() == 0 && data != null) {
            List<OrderFreeIPItem> items = new ArrayList<>();
            JSONArray packages = data.optJSONArray("packages");
            for (int i = 0; packages != null && i < packages.length(); i++) {
                JSONObject item = packages.optJSONObject(i);
                if (item != null) {
                    items.add(new OrderFreeIPItem(item));
                }
            }
            event = new OrderItemFreeIPEvent(cmd, 0, items, data.optString("end_time"), data.optString("is_active"));
        } else {
            event = new OrderItemFreeIPEvent(cmd, r.getExecResult() == 0 ? CODE_FAIL : r.getExecResult(),
                    null, null, null);
            event.setErrMsg(r.getObj() instanceof String ? (String) r.getObj() : null);
        }
        if (from == 1) {
            EventBus.getDefault().post(event);
        }
        return Result.getFastResult(event.getResultCode(), cmd).setObj(event);
    }

    /** Activates the free plan pfe_id on the device channel. */
    private Result freePlan(int cmd, JSONObject js, int from) throws JSONException {
        Result r = call(cmd, "service/free", body("device_id", js.optString("device_id"),
                "pfe_id", js.optString("pfe_id"), "channel", js.optString("channel")));
        PayResultEvent event;
        JSONObject data = data(r);
        if (r.getExecResult() == 0 && data != null) {
            event = new PayResultEvent(cmd, 0, null, data.optString("end_time"), data.optString("use_cloud"));
        } else {
            event = new PayResultEvent(cmd, r.getExecResult() == 0 ? CODE_FAIL : r.getExecResult(),
                    r.getObj() instanceof String ? (String) r.getObj() : null, null, null);
        }
        if (from == 1) {
            EventBus.getDefault().post(event);
        }
        return Result.getFastResult(event.getResultCode(), cmd).setObj(event);
    }
}
