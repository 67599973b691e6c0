/*
 * Holding screen shown until StartPageHandle reports that startup is complete. If startup is still
 * running, it shows a progress dialog, registers itself with StartPageHandle and polls isComplete
 * every 500 ms through a main-looper Handler. Once startup is complete it dismisses the dialog,
 * destroys StartPageHandle, opens MainActivity and finishes. Until then, Back and Home key events
 * are consumed.
 */
package com.xc.hdscreen.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.helper.StartPageHandle;

public class WaitLoginActivity extends BaseActivity {
    /**
     * Message code used for each completion poll.
     */
    private static final int CHECK_START_RESULT = 902;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == CHECK_START_RESULT) {
               if (StartPageHandle.getInstance().isComplete()) {
                   dismissProgressDialog();
                   StartPageHandle.getInstance().destroy();
                   startActivity(new Intent(WaitLoginActivity.this, MainActivity.class));
                   KLog.getInstance().d("loading log cct CHECK_START_RESULT ok").print();
                   finish();
               } else {
                   // Schedules the next poll; polling goes on until isComplete is true, so four
                   // polls mean about two seconds of waiting.
                   Message msg1 = Message.obtain(handler, CHECK_START_RESULT);
                   handler.sendMessageDelayed(msg1, 500);
               }
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (StartPageHandle.getInstance().isComplete()) {//启动完成返回不拦截
            return super.onKeyDown(keyCode, event);
        } else {
            if((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME)) {
                return true;//拦截返回和home事件
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_with_ad);
        // If startup completed in the meantime, this activity goes on to MainActivity at once.
        if (!StartPageHandle.getInstance().isComplete()) {
            KLog.getInstance().d("loading log cct check isComplete").print();
            showProgressDialog();
            // Registers this activity with StartPageHandle before the first poll is scheduled 500
            // ms later.
            StartPageHandle.getInstance().setActivity(this);
            Message msg = Message.obtain(handler, CHECK_START_RESULT);
            handler.sendMessageDelayed(msg, 500);
        } else {
            startActivity(new Intent(WaitLoginActivity.this, MainActivity.class));
            finish();
        }
    }
}
