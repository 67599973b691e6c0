/*
 * A popup with a title and fields for an account and a password. Its views are found in initViews,
 * and the setters and getters work on those views, so they need initViews to have run first. The
 * cancel button dismisses the popup. What the confirm button does is left to the caller through
 * sureTextOnClickListener, which can read the entered values with getAccount and getPassword.
 */
package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * Asks for a device account and password. Cancel closes the popup; the confirm action is set by
 * the caller, which reads getAccount()/getPassword().
 */
public class AccountPopup extends EasyPopup {

    private TextView title;
    private EditText account;
    private EditText password;
    private View sure;

    public AccountPopup(Context context) {
        super(context);
        setContentView(R.layout.pop_account, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews(View view) {
        title = view.findViewById(R.id.pop_title);
        account = view.findViewById(R.id.account);
        password = view.findViewById(R.id.password);
        sure = view.findViewById(R.id.sure);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setAccount(String text) {
        account.setText(text);
    }

    /**
     * false shows the account without letting it be edited.
     */
    public void setAccountEnable(boolean enable) {
        account.setEnabled(enable);
    }

    public String getAccount() {
        // Returns the text currently in the field, or an empty string if nothing was entered.
        return account.getText().toString();
    }

    public String getPassword() {
        return password.getText().toString();
    }

    /**
     * The listener is replaced, not added, so only the latest one set runs; the popup does not
     * close on its own when it is tapped.
     */
    public void sureTextOnClickListener(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
    }
}
