/*
 * Sets up the launch page. onCreate makes the status bar transparent, inflates the layout, starts
 * StartPageHandle and keeps a reference to the ad container. Leaving the page then follows the
 * canJumpImmediately flag that onResume and onPause maintain. When the page leaves, it goes to
 * WaitLoginActivity if StartPageHandle is not complete and to MainActivity otherwise, then
 * finishes.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.helper.StartPageHandle;

/**
 * app 启动页面
 */
public class SplashWithADActivity extends BaseActivity {

    private static final String SKIP_TEXT = "skip %d";
    private View mSkipView;

    private FrameLayout adsParent;     //展示广告的容器
    /**最多5秒**/
    private int mTotalTime = 5000;

    //上一次开屏广告展示完是否已经退出
    public boolean canJumpImmediately = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_with_ad);
        StartPageHandle.getInstance().start();

        adsParent = (FrameLayout) this.findViewById(R.id.adsContainer);

    }

    private void requestSplashAd() {
    }

    /**
     * Uses getRealMetrics on API 17+ so the height includes system decorations such as the
     * navigation bar; older releases fall back to getMetrics. Any exception is printed and 0 is
     * returned.
     */
    private static int getScreenHeight(Context context) {
        int height = 0;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                ((WindowManager)context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
            } else {
                ((WindowManager)context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            }

            height = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }

    private int getStatusHeight() {
        int statusHeight = 0;
        // Resolves the platform status_bar_height dimension by name. When the identifier lookup
        // returns 0, the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * Navigates only when the flag is already true. Otherwise it just sets the flag, leaving the
     * actual jump to a later onResume.
     */
    private void jumpWhenCanClick() {
        Log.d("AdHubsDemo", "jumpWhenCanClick canJumpImmediately== " + canJumpImmediately);
        if (canJumpImmediately) {
            if (!StartPageHandle.getInstance().isComplete()){
                Intent intent = new Intent(this, WaitLoginActivity.class);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        } else {
            canJumpImmediately = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("AdHubsDemo", "onResume canJumpImmediately== " + canJumpImmediately);
        // Because onPause always clears the flag, this branch runs only if something set
        // canJumpImmediately to true between the last onPause and this onResume.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        canJumpImmediately = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("AdHubsDemo", "onPause canJumpImmediately== " + canJumpImmediately);
        canJumpImmediately = false;
    }

    /**
     * Unconditional exit: picks WaitLoginActivity or MainActivity from
     * StartPageHandle.isComplete() and finishes this page.
     */
    private void jump() {
        if (!StartPageHandle.getInstance().isComplete()){
            Intent intent = new Intent(this, WaitLoginActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back and Home by returning true, so neither closes the launch page; every other
        // key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
