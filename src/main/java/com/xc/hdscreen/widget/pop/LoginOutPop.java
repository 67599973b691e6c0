/*
 * Dialog-width popup with a message and two buttons. Its views are bound in initViews during
 * createPopup(), so setContentText and the listener setters must come after createPopup().
 */
package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * Confirmation popup: a message with confirm and cancel. Cancel closes the popup unless the
 * caller sets its own action.
 */
public class LoginOutPop extends EasyPopup {

    private TextView content;
    private View sure;
    private View cancel;

    public LoginOutPop(Context context) {
        super(context);
        setContentView(R.layout.pop_login_out, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews(View view) {
        content = view.findViewById(R.id.pop_content);
        sure = view.findViewById(R.id.sure);
        // closeOnClick gives cancel a default dismiss. cancelTextOnClickListener replaces that
        // action rather than adding to it, so a custom action must call dismiss() itself if the
        // popup should close.
        cancel = closeOnClick(view, R.id.cancel);
    }

    public LoginOutPop setContentText(String text) {
        content.setText(text);
        return this;
    }

    public LoginOutPop sureTextOnClickListener(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    public LoginOutPop cancelTextOnClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }
}
