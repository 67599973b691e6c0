/*
 * Shows an agreement page in a WebView and records whether the user accepted it. startParams picks
 * the agreement: 0, 1 or 2 when launched through start, or -1 when launched without the extra.
 * Types -1 and 2 share AGREE_START_APP_KEY, while 0 and 1 use AGREE_START_APP_OTHER_KEY with the
 * number appended. If that entry already holds SURE_AGREE_START the screen returns RESULT_OK at
 * once; otherwise it requests the page URL with command 2072 and loads it in getUrl. Accepting
 * stores the flag and returns RESULT_OK; cancel, back or a failed 2072 return AGREE_ERROR, and for
 * -1 the main screen is opened either way.
 */
package com.xc.hdscreen.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

public class FirstAgreeActivity extends BaseActivity {

    private WebView webView;


    /**
     * Stored in the cache to mark acceptance; only an exact match counts as agreed.
     */
    public static final String SURE_AGREE_START = "agree_start_sure";

    public static final String AGREE_START_APP_KEY = "key_agree_start_app";
    /**
     * Used with startParams appended, so type 1 is stored under "key_other_agree_start_app1".
     */
    public static final String AGREE_START_APP_OTHER_KEY = "key_other_agree_start_app";

    /**
     * Stays -1 when the extra is absent. That value shares type 2's cache key and, on leaving,
     * also opens the main screen.
     */
    private int startParams = -1;

    /**
     * Result code the caller receives for cancel, back, or a failed URL request.
     */
    public static final int AGREE_ERROR = 589;

    private static final String START_PARAMS = "start_params";

    /**
     * Any value other than 0, 1 or 2 launches nothing, so the caller never gets a result for that
     * request code.
     */
    public static void start(Activity activity, int startParams, int RequestCode){
        if (startParams == 0 || startParams == 1 || startParams == 2) {
            Intent intent = new Intent(activity, FirstAgreeActivity.class);
            intent.putExtra(START_PARAMS, startParams);
            activity.startActivityForResult(intent, RequestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_agree);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(START_PARAMS)) {
            startParams = intent.getIntExtra(START_PARAMS, -1);
        }
        // Runs before any layout work, so an already-accepted agreement exits without showing the
        // dialog or building the WebView.
        if (startParams == 2 || startParams == -1) {
            String dialogCache = StringCache.getInstance().queryCache(AGREE_START_APP_KEY, "");
            if (SURE_AGREE_START.equals(dialogCache)) {
                if (startParams == -1) {
                    Intent intentLogin = new Intent(this, MainActivity.class);
                    startActivity(intentLogin);
                }
                setResult(RESULT_OK);
                finish();
                return;
            }
        } else {
            String dialogCache = StringCache.getInstance().queryCache(AGREE_START_APP_OTHER_KEY + startParams, "");
            if (SURE_AGREE_START.equals(dialogCache)) {
                setResult(RESULT_OK);
                finish();
                return;
            }
        }
        // This dialog is dismissed when getUrl receives 2072 or when a page finishes loading.
        showProgressDialog();
        webView = findViewById(R.id.web_first);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient());
        // Both overloads reload the requested URL in this same WebView and return true, so
        // followed links stay inside this screen.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            // Every page load shows the dialog, and onPageFinished hides it again.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }
        });

        // agree_type is startParams, or 2 when it is -1, so a launch without the extra sends
        // {"agree_type":2}. The return value is not checked; the reply arrives in getUrl.
        BitdogInterface.getInstance().exec(2072, "{\"agree_type\":" + (startParams != -1 ? startParams : 2) + "}", 1);
        findViewById(R.id.sure_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must pick the same key as onCreate, or the next launch would not find the
                // flag.
                if (startParams == 2 || startParams == -1) {
                    StringCache.getInstance().addCache(AGREE_START_APP_KEY, SURE_AGREE_START);
                } else {
                    StringCache.getInstance().addCache(AGREE_START_APP_OTHER_KEY + startParams, SURE_AGREE_START);
                }
                if (startParams == -1) {
                    Intent intentLogin = new Intent(FirstAgreeActivity.this, MainActivity.class);
                    startActivity(intentLogin);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.cancel_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining does not touch the cache, so the agreement is shown again on the next
                // launch.
                if (startParams == -1) {
                    Action.startMainActivity(FirstAgreeActivity.this);
                }
                setResult(AGREE_ERROR);
                finish();
            }
        });
    }

    /**
     * Acts only on command 2072 and dismisses the dialog for any outcome. A successful String
     * payload is loaded on the UI thread. Success with another payload, or with webView still
     * null, leaves the page blank and the screen open. A non-zero result ends the screen the same
     * way cancel does.
     */
    @Subscribe
    public void getUrl(Result result) {
        if (result == null) {
            return;
        }
        if (result.getCmd() == 2072) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                if (result.getObj() != null && result.getObj() instanceof String) {
                    String url = (String) result.getObj();
                    if (webView != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }
                        });
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                if (startParams == -1) {
                    Action.startMainActivity(this);
                }
                setResult(AGREE_ERROR);
                finish();
            }
        }
    }

    /**
     * Back behaves exactly like the cancel button.
     */
    @Override
    public void onBackPressed() {
        if (startParams == -1) {
            Action.startMainActivity(this);
        }
        setResult(AGREE_ERROR);
        finish();
    }

}
