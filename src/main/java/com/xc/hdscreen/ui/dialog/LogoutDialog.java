package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * Confirmation dialog: a message with confirm and cancel buttons. Cancel closes the dialog; the
 * confirm action is set by the caller.
 */
public class LogoutDialog extends Dialog {

    private final TextView alertContent;
    private final View sure;

    public LogoutDialog(Context context) {
        super(context, R.style.emptry_dialog);
        setContentView(R.layout.dialog_logout);
        alertContent = findViewById(R.id.alert_content);
        sure = findViewById(R.id.sure);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setAlertContent(String content) {
        alertContent.setText(content);
    }

    public void setSure(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
    }
}
