package com.gzch.lsplat.third;

import android.text.TextUtils;

import com.gzch.lsplat.work.PlatformWork;
import com.gzch.lsplat.work.mode.event.PayResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Worker for what goes through third-party services: social sign-in (2004), payments (3010
 * PayPal, 3011 WeChat) and the push switch (2006-2009). No sign-in or payment service is
 * available to this build: sign-in is refused, and a payment only creates the order on the
 * platform and reports it as not paid unless the platform already has it paid. The push state is
 * kept on the platform for the logged-in account.
 */
public class ThirdWork extends PlatformWork {

    private static final String TAG = "ThirdWork";

    private static final int cmdThirdLogin = 2004;
    private static final int cmdPushState = 2006;
    private static final int cmdPushUser = 2007;
    private static final int cmdPushOn = 2008;
    private static final int cmdPushOff = 2009;
    private static final int cmdPayPal = 3010;
    private static final int cmdWeChatPay = 3011;

    // sign-in: the client of the service is not there
    private static final int CODE_NO_CLIENT = 30001;
    // payment not completed
    private static final int CODE_PAY_FAILED = 30005;
    // payment refused by the platform, with its message
    private static final int CODE_PAY_MESSAGE = 30006;
    // push is off
    private static final int CODE_PUSH_OFF = 20003;

    public ThirdWork() {
        super(cmdThirdLogin, cmdPushState, cmdPushUser, cmdPushOn, cmdPushOff, cmdPayPal, cmdWeChatPay);
    }

    @Override
    public Result worked(final int cmd, final String jsonInfo, final int from) {
        KLog.getInstance().d("ThirdWork cmd = %d", cmd).tag(TAG).print();
        if (cmd == cmdThirdLogin) {
            // The sign-in SDK of WeChat, Facebook, Google or Twitter is not part of this build.
            Result r = Result.getFastResult(CODE_NO_CLIENT, cmd);
            if (from == 1) {
                EventBus.getDefault().post(r);
            }
            return r;
        }
        if (cmd == cmdPushOff && recordStatus(jsonInfo) == 1) {
            // Logout or exit: only this phone lets go of the push; the account's setting stays as
            // recorded on the platform.
            Result r = Result.getFastResult(0, cmd);
            EventBus.getDefault().post(r);
            return r;
        }
        if (from == 1) {
            return run(cmd, jsonInfo);
        }
        // Callers use from 2 but wait for the event: the platform call goes to a background
        // thread so the caller's (main) thread is not held.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ThirdWork.this.run(cmd, jsonInfo);
            }
        }, 1);
        return Result.getFastResult(0, cmd);
    }

    /** record_status of a 2009 request, 0 when absent ("" or not JSON). */
    private static int recordStatus(String jsonInfo) {
        if (TextUtils.isEmpty(jsonInfo)) {
            return 0;
        }
        try {
            return new JSONObject(jsonInfo).optInt("record_status");
        } catch (JSONException e) {
            return 0;
        }
    }

    /** Runs the command and posts its answer. */
    private Result run(int cmd, String jsonInfo) {
        try {
            switch (cmd) {
                case cmdPushState:
                    return post(pushState(cmd));
                case cmdPushUser:
                    return post(callData(cmd, "push/bind", new JSONObject().put("user_id", jsonInfo == null ? "" : jsonInfo)));
                case cmdPushOn:
                    return post(callData(cmd, "push/set", new JSONObject().put("enabled", true)
                            .put("user_id", jsonInfo == null ? "" : jsonInfo)));
                case cmdPushOff:
                    return post(callData(cmd, "push/set", new JSONObject().put("enabled", false)));
                case cmdPayPal:
                case cmdWeChatPay:
                    return pay(cmd, jsonInfo);
            }
        } catch (JSONException e) {
            return post(Result.getFastResult(CODE_BAD_PARAMS, cmd));
        }
        return null;
    }

    private static Result post(Result r) {
        EventBus.getDefault().post(r);
        return r;
    }

    /** 0 when push is on for the account, 20003 when it is off, the platform's code otherwise. */
    private Result pushState(int cmd) {
        Result r = callData(cmd, "push/get", new JSONObject());
        if (r.getExecResult() == 0 && r.getObj() instanceof JSONObject
                && !((JSONObject) r.getObj()).optBoolean("enabled")) {
            return Result.getFastResult(CODE_PUSH_OFF, cmd);
        }
        return r;
    }

    /**
     * Creates the order on the platform, then reads back its state: paid gives the service's new
     * end time, unpaid (no payment service here) gives 30005, a refused order 30006 with the
     * platform's message.
     */
    private Result pay(int cmd, String jsonInfo) throws JSONException {
        JSONObject js = new JSONObject(TextUtils.isEmpty(jsonInfo) ? "{}" : jsonInfo);
        String pfeId;
        String channel;
        if (cmd == cmdPayPal) {
            JSONObject plan = js.optJSONObject("could_type_bean");
            pfeId = plan == null ? "" : plan.optString("pfe_id");
            channel = js.optString("channelID");
        } else {
            pfeId = js.optString("pfe_id");
            channel = js.optString("channel");
        }
        Result order = callData(cmd, "order/create", new JSONObject()
                .put("device_id", js.optString("device_id"))
                .put("channel", channel)
                .put("pfe_id", pfeId)
                .put("pay_type", cmd == cmdPayPal ? "paypal" : "wechat"));
        PayResultEvent event;
        if (order.getExecResult() != 0 || !(order.getObj() instanceof JSONObject)) {
            event = new PayResultEvent(cmd, CODE_PAY_MESSAGE,
                    order.getObj() instanceof String ? (String) order.getObj() : null, null, null);
        } else {
            Result state = callData(cmd, "order/state", new JSONObject()
                    .put("order_id", ((JSONObject) order.getObj()).optString("order_id")));
            JSONObject data = state.getObj() instanceof JSONObject ? (JSONObject) state.getObj() : null;
            if (state.getExecResult() == 0 && data != null && data.optBoolean("paid")) {
                event = new PayResultEvent(cmd, 0, null, data.optString("end_time"), data.optString("use_cloud"));
            } else {
                event = new PayResultEvent(cmd, CODE_PAY_FAILED, null, null, null);
            }
        }
        EventBus.getDefault().post(event);
        return Result.getFastResult(event.getResultCode(), cmd).setObj(event);
    }
}
