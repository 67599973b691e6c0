/*
 * Full-screen popup that lets the user pick PayPal or WeChat as the payment method. Tapping either
 * option swaps the chosen and unchosen backgrounds, records the choice in isWechat and notifies
 * the listener. Tapping the pay_bg view dismisses the window, and the pay-now handler is supplied
 * by the caller. isWechat starts false, so isWeChatPay reports PayPal until the WeChat option is
 * tapped.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.xc.hdscreen.R;

/**
 * 底部支付方式选择window
 */
public class BottomPayPopWindow extends PopupWindow {

    private static final String TAG = "BottomPayPopWindow";

    private View paypalPay;
    private View wechatPay;
    private View payBg;
    private View paypalChoose;
    private View wechatChoose;
    private View payNowText;
    /**
     * Only the two option handlers change this, so it always matches the most recent option the
     * user tapped.
     */
    private boolean isWechat=false;
    private IChoosePayListener choosePayListener;
    public interface  IChoosePayListener{
        void isPaypalChoose();
        void isWeChatChoose();
    }

    public boolean isWeChatPay(){
        return isWechat;
    }
    /**
     * Must be set before the window is shown, because both option handlers call the listener
     * without a null check.
     */
    public void setWechatListener(IChoosePayListener listener){
        choosePayListener = listener;
    }
    public BottomPayPopWindow(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pay_layout, null);

        paypalPay = view.findViewById(R.id.paypal_pay);
        wechatPay = view.findViewById(R.id.wechat_pay);
        payBg = view.findViewById(R.id.pay_bg);
        paypalChoose = view.findViewById(R.id.paypal_choose);
        wechatChoose = view.findViewById(R.id.wechat_choose);
        payNowText = view.findViewById(R.id.pay_now_text);

        paypalPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is updated before the listener runs, so a listener that calls isWeChatPay
                // already gets the new choice.
                wechatChoose.setBackgroundResource(R.drawable.pay_nchoose);
                paypalChoose.setBackgroundResource(R.drawable.pay_choose);
                isWechat = false;
                choosePayListener.isPaypalChoose();
            }
        });
        wechatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paypalChoose.setBackgroundResource(R.drawable.pay_nchoose);
                wechatChoose.setBackgroundResource(R.drawable.pay_choose);
                isWechat = true;
                choosePayListener.isWeChatChoose();
            }
        });
        payBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //设置视图
        this.setContentView(view);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置点击窗体显示区域之外时关闭
        this.setOutsideTouchable(true);
        //设置窗口动画
        this.setAnimationStyle(R.style.Animation);
        //设置窗口颜色
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Replaces any earlier handler; the null check only covers a layout that lacks pay_now_text.
     */
    public void setPayNowTextOnClickLicener(View.OnClickListener listener){
        if(payNowText!=null){
            payNowText.setOnClickListener(listener);
        }
    }
}
