/*
 * Stand-in for ClassicsHeader of SmartRefreshLayout 1.0.x (not served by the registries): the
 * header shown above the content while pulling down and refreshing. Its texts are the public
 * static fields (the app sets them in its own language) and the last-update line is formatted
 * with setTimeFormat's format.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This stub header is a text-only LinearLayout holding a title line and a last-update line, with
 * no arrow or progress image. The library's ClassicsHeader shows those images beside its text.
 */
public class ClassicsHeader extends LinearLayout {

    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_LOADING = "Loading...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh complete";
    public static String REFRESH_HEADER_FAILED = "Refresh failed";
    public static String REFRESH_HEADER_LASTTIME = "'Last update' M-d HH:mm";

    private final TextView titleText;
    private final TextView updateText;
    private DateFormat timeFormat;
    private Date lastTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#666666"));
        titleText.setTextSize(16);
        titleText.setGravity(Gravity.CENTER);
        updateText = new TextView(context);
        updateText.setTextColor(Color.parseColor("#999999"));
        updateText.setTextSize(12);
        updateText.setGravity(Gravity.CENTER);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(updateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleText.setText(REFRESH_HEADER_PULLDOWN);
        updateText.setVisibility(GONE);
    }

    /** Format of the "last update" line. */
    public ClassicsHeader setTimeFormat(DateFormat format) {
        timeFormat = format;
        showLastTime();
        return this;
    }

    private void showLastTime() {
        if (lastTime == null) {
            updateText.setVisibility(GONE);
            return;
        }
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat(REFRESH_HEADER_LASTTIME, Locale.getDefault());
        }
        updateText.setText(timeFormat.format(lastTime));
        updateText.setVisibility(VISIBLE);
    }

    /* states, driven by SmartRefreshLayout */

    public void onPullingDown() {
        titleText.setText(REFRESH_HEADER_PULLDOWN);
    }

    public void onReleaseToRefresh() {
        titleText.setText(REFRESH_HEADER_RELEASE);
    }

    public void onRefreshing() {
        titleText.setText(REFRESH_HEADER_REFRESHING);
    }

    public void onFinish(boolean success) {
        titleText.setText(success ? REFRESH_HEADER_FINISH : REFRESH_HEADER_FAILED);
        if (success) {
            lastTime = new Date();
            showLastTime();
        }
    }
}
