/*
 * Common base for FragmentActivity screens. On creation it removes the title bar, registers the
 * activity with the application, builds a full-screen buffering popup and binds
 * CheckNetWorkService. The binding is released and the popup dismissed in onDestroy. Subclasses
 * show and hide the popup with showBufferPop and dissMissBufferPop, and report network loss
 * through notifyNetError. That call posts to netWorkHandler, which shows a toast by default and
 * can be replaced with setNetWorkHandler.
 */
package com.xc.hdscreen.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.service.CheckNetWorkService;
import com.xc.hdscreen.utils.ToastUtils;

public class BaseActivity extends FragmentActivity {

    public static final int NET_WORK_ERROR = 0x01;
    protected Context context;
    private PopupWindow bufferingPop;
    private CheckNetWorkService checkNetWorkService;

    public Handler getNetWorkHandler() {
        return netWorkHandler;
    }

    public void setNetWorkHandler(Handler netWorkHandler) {
        this.netWorkHandler = netWorkHandler;
    }

    public void notifyNetError() {
        // Uses whatever handler was last set, so a replacement from setNetWorkHandler receives
        // NET_WORK_ERROR instead of the default toast.
        Message msg = netWorkHandler.obtainMessage();
        msg.what = NET_WORK_ERROR;
        netWorkHandler.sendMessage(msg);
    }

    public Handler netWorkHandler = new Handler() {
        // Overrides dispatchMessage itself, so every message goes through this switch; only
        // NET_WORK_ERROR has any effect and the rest are dropped.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case NET_WORK_ERROR:
                    ToastUtils.showToast(getApplicationContext(), getStringResouce(R.string.netError), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    private PopupWindow getBufferingPop() {
        View v = LayoutInflater.from(this).inflate(R.layout.buffering_pop, null);
        // Fills the whole window, so while it is shown it covers the screen underneath.
        PopupWindow pop = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        return pop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any content is set, so subclasses have to call super.onCreate before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SystemConstants.application.addActivity(this);
        bufferingPop = getBufferingPop();
        Intent intent = new Intent(this, CheckNetWorkService.class);
        // BIND_AUTO_CREATE starts the service if needed. The binding lasts until onDestroy, and
        // checkNetWorkService is set only after onServiceConnected.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup before the window goes away, so it is not left attached to a
        // destroyed activity.
        if (bufferingPop.isShowing()) {
            bufferingPop.dismiss();
        }
        unbindService(mConnection);
    }

    public void showBufferPop(View view) {
        if (null != bufferingPop) {
            if (!bufferingPop.isShowing()) {
                bufferingPop.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        }
    }

    public void dissMissBufferPop() {
        if (null != bufferingPop) {
            if (bufferingPop.isShowing()) {
                bufferingPop.dismiss();
            }
        }
    }

    private String getStringResouce(int id) {
        return getResources().getString(id);
    }

    /**
     * True only between onServiceConnected and onServiceDisconnected.
     */
    boolean mBound = false;
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CheckNetWorkService.LocalBindler binder = (CheckNetWorkService.LocalBindler) service;
            checkNetWorkService = binder.getService();
            mBound = true;
        }
    };
}
