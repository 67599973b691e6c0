/*
 * Dialog that shows process_dialog_layout, themed by default with emptry_dialog; the second
 * constructor lets the caller pick another theme.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.xc.hdscreen.R;

public class ProcessDialog extends Dialog {
    public ProcessDialog(Context context) {
        this(context,R.style.emptry_dialog);
    }

    public ProcessDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.process_dialog_layout);
    }
}
