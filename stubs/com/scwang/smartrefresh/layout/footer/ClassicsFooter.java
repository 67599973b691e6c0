/*
 * Stand-in for ClassicsFooter of SmartRefreshLayout 1.0.x (not served by the registries): the
 * footer shown below the content while pulling up and loading more. Its texts are the public
 * static fields, which the app sets in its own language.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClassicsFooter extends LinearLayout {

    public static String REFRESH_FOOTER_PULLUP = "Pull up to load more";
    public static String REFRESH_FOOTER_RELEASE = "Release to load";
    public static String REFRESH_FOOTER_REFRESHING = "Refreshing...";
    public static String REFRESH_FOOTER_LOADING = "Loading...";
    public static String REFRESH_FOOTER_FINISH = "Loaded";
    public static String REFRESH_FOOTER_FAILED = "Load failed";
    public static String REFRESH_FOOTER_ALLLOADED = "All loaded";

    private final TextView titleText;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#666666"));
        titleText.setTextSize(14);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleText.setText(REFRESH_FOOTER_PULLUP);
    }

    /* states, driven by SmartRefreshLayout */

    public void onPullingUp() {
        titleText.setText(REFRESH_FOOTER_PULLUP);
    }

    public void onReleaseToLoad() {
        titleText.setText(REFRESH_FOOTER_RELEASE);
    }

    public void onLoading() {
        titleText.setText(REFRESH_FOOTER_LOADING);
    }

    public void onFinish(boolean success) {
        titleText.setText(success ? REFRESH_FOOTER_FINISH : REFRESH_FOOTER_FAILED);
    }

    public void onNoMoreData() {
        titleText.setText(REFRESH_FOOTER_ALLLOADED);
    }
}
