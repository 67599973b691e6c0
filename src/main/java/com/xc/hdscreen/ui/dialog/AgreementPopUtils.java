/*
 * Builds the agreement popup shown before the feedback, VR and cloud storage features, unless the
 * user has already agreed according to flags kept in StringCache. createPop returns null when the
 * context is null, the flag is unknown, or the agreements it needs are already recorded. Otherwise
 * it fills an AppSettingPopup with text segments, some of which open WebActivity pages when
 * tapped, and wires agree, decline and dismiss. Agreeing writes the cache keys so that later calls
 * return null, while declining or closing the popup any other way runs the cancel callback once.
 * The caller is responsible for showing the popup it gets back.
 */
package com.xc.hdscreen.ui.dialog;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;

import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.WebActivity;
import com.xc.hdscreen.ui.views.LinkTextViewUtils;
import com.xc.hdscreen.widget.pop.AppSettingPopup;

import java.util.HashMap;
import java.util.Map;

public class AgreementPopUtils {


    /**
     * These three values are the only flags createPop accepts; any other value makes it return
     * null.
     */
    public static final int VR_POP = 921;
    public static final int FEEDBACK_POP = 504;//意见反馈
    public static final int CLOUD_STORAGE_POP = 503;//云储存

    /**
     * 创建协议弹窗的方法
     *
     * @param context
     * @param flag         标示意见反馈界面的标识
     * @param sureRunnable 点击确认的回调
     * @param calenRun     关闭弹窗的回调
     * @return
     */
    public static AppSettingPopup createPop(final Context context, final int flag, final Runnable sureRunnable, final Runnable calenRun) {
        if (context == null || !(flag == VR_POP || flag == FEEDBACK_POP || flag == CLOUD_STORAGE_POP)) {
            return null;
        }
        //判断是否是第一次登陆，登陆过就不再显示弹窗
        String first_start = StringCache.getInstance().queryCache("key_agree_start_app", "");
        String first_start1 = StringCache.getInstance().queryCache("key_other_agree_start_app1", "");
        String first_start0 = StringCache.getInstance().queryCache("key_other_agree_start_app0", "");
        // A flag counts as agreed only when its key holds exactly "agree_start_sure"; a missing
        // key reads as "", which gives false.
        boolean isAgreeBasic = "agree_start_sure".equals(first_start);//用户协议、隐私协议
        boolean isAgree1 = "agree_start_sure".equals(first_start1);//第二个用户协议、隐私协议
        boolean isAgree = "agree_start_sure".equals(first_start0);//云存储协议

        // VR and feedback need the two basic agreements, and cloud storage needs all three. After
        // agreeing once through feedback, the VR popup returns null, but the cloud popup still
        // appears until its own key is stored.
        if (flag == VR_POP || flag == FEEDBACK_POP) {
            if (isAgreeBasic && isAgree1) {
                return null;
            }
        }
        if (flag == CLOUD_STORAGE_POP) {
            if (isAgreeBasic && isAgree1 && isAgree) {
                return null;
            }
        }
        final AppSettingPopup appsetting = (AppSettingPopup) new AppSettingPopup(context).createPopup();
        appsetting.agreement();
        // Keys are indexes into the text array, and the segment at that index becomes a clickable
        // link; for feedback, segments 0 to 4 read tip, user agreement, "and", private agreement,
        // end, so 1 and 3 are the links.
        Map<Integer, ClickableSpan> clickableSpanMap = new HashMap<>();
        ClickableSpan contractClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Each span opens WebActivity with its own page code: 2 for the user agreement, 1
                // for the private agreement and 0 for the cloud storage agreement.
                WebActivity.start(context, 2);

            }
        };
        ClickableSpan secrectClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebActivity.start(context, 1);
            }
        };
        ClickableSpan storageClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebActivity.start(context, 0);
            }
        };
        String[] feedbackText = null;
        if (flag == FEEDBACK_POP) {
            feedbackText = new String[]{context.getString(R.string.fip_feedback_Agreement_Tip),
                    context.getString(R.string.user_agreement), context.getString(R.string.fip_feedback_Agreement_Tip_and),
                    context.getString(R.string.private_agreement), context.getString(R.string.fip_feedback_Agreement_Tip_end)
            };
            clickableSpanMap.put(1, contractClick);
            clickableSpanMap.put(3, secrectClick);
        } else if (flag == CLOUD_STORAGE_POP) {
            // The cloud storage text has seven segments, so its links sit at indexes 1, 3 and 5.
            feedbackText = new String[]{context.getString(R.string.fip_cloud_storage_Agreement_Tip),
                    context.getString(R.string.user_agreement), context.getString(R.string.fip_cloud_storage_Agreement_Tip_fh),
                    context.getString(R.string.private_agreement), context.getString(R.string.fip_feedback_Agreement_Tip_and), context.getString(R.string.cloud_storage_agreement),
                    context.getString(R.string.fip_feedback_Agreement_Tip_end)
            };
            clickableSpanMap.put(1, contractClick);
            clickableSpanMap.put(3, secrectClick);
            clickableSpanMap.put(5, storageClick);
        } else if (flag == VR_POP) {
            feedbackText = new String[]{context.getString(R.string.fip_vr_Interncom_Agreement_Tip),
                    context.getString(R.string.user_agreement), context.getString(R.string.fip_feedback_Agreement_Tip_and),
                    context.getString(R.string.private_agreement), context.getString(R.string.fip_feedback_Agreement_Tip_end)
            };
            clickableSpanMap.put(1, contractClick);
            clickableSpanMap.put(3, secrectClick);
        }
        // Stays null only if the flag matched none of the branches above.
        if (feedbackText == null) {
            return null;
        }
        LinkTextViewUtils.linkText(appsetting.getContentTextView(), feedbackText, clickableSpanMap);
        appsetting.setSureText(context.getString(R.string.agree_rule));
        appsetting.setPermissText(context.getString(R.string.no_agree));
        //设置同意协议点击确认后的回调事件
        appsetting.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the click before dismiss lets the dismiss listener tell that this close
                // was already handled.
                appsetting.setClick(true);
                //标志这个登录是否是第一次，第一次登录点击确认才会有这个标志
                StringCache.getInstance().addCache("key_agree_start_app", "agree_start_sure");
                StringCache.getInstance().addCache("key_other_agree_start_app1", "agree_start_sure");
                // Agreeing always stores both basic keys, but the cloud key only from the cloud
                // popup, so agreeing through feedback or VR does not cover cloud storage.
                if (flag == CLOUD_STORAGE_POP) {
                    StringCache.getInstance().addCache("key_other_agree_start_app0", "agree_start_sure");
                }
                // The popup is dismissed before the callback runs, so the callback sees it already
                // closed.
                appsetting.dismiss();
                if (null != sureRunnable)
                    sureRunnable.run();
            }
        });
        //设置不同意协议点击取消后的回调事件
        appsetting.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appsetting.setClick(true);
                appsetting.dismiss();
                if (null != calenRun)
                    calenRun.run();
            }
        });
        // Closing the popup without either button, for example by touching outside it or pressing
        // back, counts as declining and runs calenRun.
        appsetting.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //点击确认或取消关闭弹窗时已处理回调，这里不再重复回调
                if (appsetting.isClick()) {
                    return;
                }
                if (null != calenRun)
                    calenRun.run();
            }
        });


        return appsetting;
    }
}
