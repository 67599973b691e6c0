/*
 * Shows a full-screen splash page that hosts an AdHub SplashAd and then moves on to
 * WaitLoginActivity or MainActivity, depending on whether StartPageHandle reports completion.
 * onCreate starts StartPageHandle, hides the navigation bar and builds the SplashAd with the ad
 * container, the skip view and a 5000 ms limit. From then on, the listener callbacks drive the
 * exit. A failed load leaves at once through jump(). A closed ad goes through jumpWhenCanClick(),
 * which shares the canJumpImmediately flag with onPause and onResume so that navigation waits
 * until the page is in the foreground.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adhub.ads.AdListener;
import com.adhub.ads.SplashAd;
import com.adhub.ads.widget.CircleProgressView;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.helper.StartPageHandle;

/**
 * app 启动页--展示开屏广告
 */
public class SplashWithAD2Activity extends BaseActivity {

    private View mSkipView;

    private FrameLayout adsParent;     //展示广告的容器
    private View rootLayout;    //全屏根布局
    /**最多5秒**/
    private int mTotalTime = 5000;
    private static final String SKIP_TEXT = "跳过 %d";

    //上一次开屏广告展示完是否已经退出
    public boolean canJumpImmediately = false;
    private SplashAd splashAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        //隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility( //
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        // Started before the ad is requested, because jump() and jumpWhenCanClick() later read its
        // isComplete() to pick the next screen.
        StartPageHandle.getInstance().start();
        setContentView(R.layout.activity_splash_with_ad2);

        rootLayout = findViewById(R.id.start_layout);
        adsParent = (FrameLayout) this.findViewById(R.id.adsFl);
        mSkipView = findViewById(R.id.skip_view);

        // The cast requires the skip view's parent to supply margin layout params. The += keeps
        // the top margin from the layout and adds the platform status-bar height (0 if that
        // dimension is not found) on API 21+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mSkipView.getLayoutParams() != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSkipView.getLayoutParams();
            layoutParams.topMargin += getStatusHeight();
            mSkipView .setLayoutParams(layoutParams);
        }

        // adsParent, mSkipView and mTotalTime are handed to the SDK together. The reference is
        // kept so that onDestroy can cancel the ad.
        splashAd = new SplashAd(SplashWithAD2Activity.this, adsParent, mSkipView, "YOUR_AD_POSITION_ID", new AdListener(){
            @Override
            public void onAdLoaded() {
                Log.i("AdHubsDemo", "onAdLoaded");
                rootLayout.setBackgroundResource(R.drawable.freeip_loading2);
            }

            @Override
            public void onAdShown() {
                Log.i("AdHubsDemo", "onAdShown");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("AdHubsDemo", "onAdFailedToLoad:" + i);
                // Unlike onAdClosed, a failed load navigates without consulting
                // canJumpImmediately.
                jump();
            }

            @Override
            public void onAdClosed() {
                Log.i("AdHubsDemo", "onAdClosed");
                jumpWhenCanClick();
            }

            @Override
            public void onAdTick(long l) {
                // Treats l as the milliseconds left. With l = 2000 the text shows Math.round(2.0)
                // = 2 and the circle gets (5000 - 2000) * 100 / 5000 = 60.
                if (mSkipView instanceof TextView) {
                    ((TextView) mSkipView).setText(String.format(SKIP_TEXT, Math.round(l / 1000f)));
                }
                if (mSkipView instanceof CircleProgressView) {
                    // The arithmetic runs in long because l is long, so the multiplication by 100
                    // happens before the int cast.
                    int progress = (int) ((mTotalTime - l) * 100 / mTotalTime);
                    ((CircleProgressView) mSkipView).setProgress(progress);
                }
            }

            @Override
            public void onAdClicked() {
                Log.i("AdHubsDemo", "onAdClick");
            }
        }, mTotalTime);
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusHeight() {
        int statusHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * When the flag is true (page in the foreground) it navigates and finishes; otherwise it only
     * sets the flag so the next onResume completes the jump. Example: the ad is clicked, the page
     * pauses (flag false), the ad closes (flag set true), the user returns, and onResume calls
     * back in and navigates.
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
        // Navigates here only when a close was recorded while paused. The assignment after it then
        // marks the page as foreground for any later close.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        canJumpImmediately = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("AdHubsDemo", "onPause canJumpImmediately== " + canJumpImmediately);
        // Clearing the flag makes an ad close that happens while the page is hidden defer
        // navigation to the next onResume.
        canJumpImmediately = false;
    }

    /**
     * Goes to WaitLoginActivity when StartPageHandle is not complete and to MainActivity when it
     * is. finish() removes the splash so Back does not return to it.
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
        if (splashAd != null) {
            // Cancels the ad whenever the page is destroyed, whether after navigation or
            // otherwise.
            splashAd.cancel(this);
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Home so they do not close the splash page; every other
        // key gets the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean isBarDarkFont() {
        return false;
    }
}
