/*
 * A DatePickerDialog that keeps the soft keyboard hidden when it opens and replaces onStop with an
 * empty body.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 设置默认隐藏软键盘
         */
        Window window = this.getWindow();
        // Runs after super.onCreate, so the dialog's window and content are already set up when
        // the hidden input mode is applied.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * 空实现，不调用父类的onStop
     */
    @Override
    protected void onStop() {

    }
}
