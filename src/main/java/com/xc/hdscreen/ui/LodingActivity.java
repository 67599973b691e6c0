/*
 * Splash screen. onCreate shows the loading layout and schedules a runnable for two seconds later
 * that sends GO_LOGIN_PAGE to the same handler. The handler opens LoginActivity and finishes this
 * screen, so back does not return here. onDestroy empties the handler's queue, so leaving before
 * the delay ends cancels the jump to login.
 */
package com.xc.hdscreen.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xc.hdscreen.R;

/**
 * 启动界面
 *
 */
public class LodingActivity extends BaseActivity {

    private static final int GO_LOGIN_PAGE = 1;

    private static final int NET_WORK_NOT_AVLIABLE = 2;

    private Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case GO_LOGIN_PAGE:
		Intent i = new Intent(LodingActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
		break;
	    // Builds an alert titled with the app name; the positive button's listener dismisses the
	    // dialog and finishes the activity.
	    case NET_WORK_NOT_AVLIABLE:
		AlertDialog.Builder alert = new AlertDialog.Builder(
			LodingActivity.this);
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setMessage(getStringResouce(R.string.outSystem));
		alert.show();
		alert.setPositiveButton(getStringResouce(R.string.positive),
			new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
				dialog.dismiss();
				finish();
			    }

			});
		break;
	    }
	}

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.loding_activity_layout);
	handler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		Message m = handler.obtainMessage();
		m.what = GO_LOGIN_PAGE;
		handler.sendMessage(m);
	    }
	}, 2000);
    }

    @Override
    protected void onDestroy() {
	handler.removeCallbacksAndMessages(null);
	super.onDestroy();
    }

    private String getStringResouce(int id) {
	return getResources().getString(id);
    }

}
