package com.xc.hdscreen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Message and progress dialogs of the older screens.
 */
public class DialogUtil {

    /** Shows title and message with one button that closes the dialog. */
    public static void showDialogWithPositivBnt(String title, String message, String button,
                                                Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** Shows a spinning progress dialog and returns it, so the caller can close it. */
    public static ProgressDialog showPrograssDialog(String title, String message, Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
        return dialog;
    }
}
