/*
 * Maps x positions to seconds of the shown day around the calendar's time, which sits under the
 * centre line; xToSeconds and secondsToX are inverses built on secPerPx. A one-finger drag moves
 * the calendar's time within that day, reporting seconds while moving and a calendar copy on lift;
 * a pinch changes only secPerPx and never moves the time. onDraw paints recording bars, ticks with
 * labels and the centre line from the same mapping.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.xc.hdscreen.bean.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Time ruler of one day for remote playback. The time under the centre line is the selected
 * time; the day's recordings are drawn as bars. Dragging sideways moves the time (onValueChange
 * while dragging, onValueChangeEnd with the chosen time on release); pinching zooms the ruler.
 */
public class ScalePanel extends View {

    private static final int DAY_SECONDS = 24 * 3600;
    /** Zoom limits: seconds shown per pixel. */
    private static final float MIN_SEC_PER_PX = 1f;
    private static final float MAX_SEC_PER_PX = 120f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    private Calendar calendar = Calendar.getInstance();
    private List<TVideoFile> timeData = new ArrayList<TVideoFile>();
    private OnValueChangeListener listener;
    /**
     * Zoom as seconds per pixel; 12 shows 2 minutes in every 10 px.
     */
    private float secPerPx = 12f;
    private float lastX;
    private boolean moved = false;
    private boolean scaling = false;

    public ScalePanel(Context context) {
        this(context, null);
    }

    public ScalePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Spreading the fingers gives a factor above 1 and fewer seconds per pixel, so the
                // ruler zooms in. Example: 12 / 1.25 = 9.6; the result is kept between 1 and 120.
                secPerPx = Math.max(MIN_SEC_PER_PX,
                        Math.min(MAX_SEC_PER_PX, secPerPx / detector.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** The day's recordings; null clears them. */
    public void setTimeData(List<TVideoFile> data) {
        // Copied, so later changes to the caller's list do not reach the drawing.
        timeData = data == null ? new ArrayList<TVideoFile>() : new ArrayList<TVideoFile>(data);
        invalidate();
    }

    /** Moves the ruler to a time; with notify the listener hears it as a chosen time. */
    public void setCalendar(Calendar c, boolean notify) {
        // Cloned here and again for the listener, so neither caller nor listener shares the
        // panel's calendar.
        calendar = (Calendar) c.clone();
        invalidate();
        if (notify && listener != null) {
            listener.onValueChangeEnd((Calendar) calendar.clone());
        }
    }

    private static int secondsOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Seconds of the shown day at x, not limited to the day. */
    private float xToSeconds(float x) {
        // Example: width 1000, 12 s per px, shown time 12:00 (43200 s): x 0 gives 37200 s (10:20)
        // and x 1000 gives 49200 s (13:40).
        return secondsOfDay(calendar) + (x - getWidth() / 2f) * secPerPx;
    }

    private float secondsToX(float s) {
        return getWidth() / 2f + (s - secondsOfDay(calendar)) / secPerPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.rgb(40, 40, 40));

        // recordings of the shown day
        paint.setColor(Color.rgb(0, 150, 220));
        for (TVideoFile f : timeData) {
            if (f.startTime == null || f.endTime == null) {
                continue;
            }
            // A recording that starts on an earlier day is drawn from midnight, one that ends on a
            // later day up to the day's end; the bar is then clipped to the view.
            float s = sameDay(f.startTime, calendar) ? secondsOfDay(f.startTime) : 0;
            float e = sameDay(f.endTime, calendar) ? secondsOfDay(f.endTime) : DAY_SECONDS;
            if (!sameDay(f.startTime, calendar) && !sameDay(f.endTime, calendar)) {
                continue;
            }
            canvas.drawRect(Math.max(0, secondsToX(s)), h * 0.45f, Math.min(w, secondsToX(e)), h * 0.8f, paint);
        }

        // ticks: a step that keeps labels about 100 px apart
        int[] steps = {60, 300, 600, 1800, 3600, 7200, 10800};
        int step = steps[steps.length - 1];
        // Takes the smallest step whose ticks are at least 100 px apart. Example: at 12 s per px
        // the steps give 5, 25, 50 and then 150 px, so 1800 s (30 min) is used; if none reaches
        // 100 px the 3-hour step stays.
        for (int st : steps) {
            if (st / secPerPx >= 100) {
                step = st;
                break;
            }
        }
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);
        paint.setTextSize(Math.max(18, h / 6f));
        // Starts at the last step multiple at or before the left edge but not before midnight, and
        // ends at the right edge or the day's end, whichever is earlier.
        int first = Math.max(0, (int) (xToSeconds(0) / step) * step);
        int last = Math.min(DAY_SECONDS, (int) xToSeconds(w));
        for (int s = first; s <= last; s += step) {
            float x = secondsToX(s);
            canvas.drawLine(x, 0, x, h * 0.3f, paint);
            // At exactly 86400 s the hour wraps to 0, so 24 is added back and the day's end reads
            // 24:00.
            String label = two(s / 3600 % 24 + (s == DAY_SECONDS ? 24 : 0)) + ":" + two(s / 60 % 60);
            canvas.drawText(label, x - paint.measureText(label) / 2, h * 0.3f + paint.getTextSize(), paint);
        }
        int small = step / 5;
        for (int s = first; small > 0 && s <= last; s += small) {
            float x = secondsToX(s);
            canvas.drawLine(x, 0, x, h * 0.15f, paint);
        }

        // centre line and the selected time
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
        paint.setStrokeWidth(1);
        int sec = secondsOfDay(calendar);
        String now = two(sec / 3600) + ":" + two(sec / 60 % 60) + ":" + two(sec % 60);
        canvas.drawText(now, w / 2f + 6, h - 6, paint);
    }

    private static String two(int v) {
        return v >= 10 ? String.valueOf(v) : "0" + v;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                moved = false;
                scaling = false;
                // Keeps scrolling parents from taking over the drag; returning true claims the
                // rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stays set until the next ACTION_DOWN, so the finger left after a pinch does not
                // drag the time.
                scaling = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling || event.getPointerCount() > 1) {
                    break;
                }
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // Dragging right moves to an earlier time. Example: dx 10 px at 12 s per px moves
                // 120 s back; clamping to 0..86399 means only the time fields change and the date
                // stays.
                int target = Math.round(secondsOfDay(calendar) - dx * secPerPx);
                target = Math.max(0, Math.min(DAY_SECONDS - 1, target));
                if (target != secondsOfDay(calendar)) {
                    calendar.set(Calendar.HOUR_OF_DAY, target / 3600);
                    calendar.set(Calendar.MINUTE, target / 60 % 60);
                    calendar.set(Calendar.SECOND, target % 60);
                    moved = true;
                    invalidate();
                    if (listener != null) {
                        listener.onValueChange(target);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a drag that changed the time ends with onValueChangeEnd; a plain tap
                // reports nothing.
                if (moved && listener != null) {
                    listener.onValueChangeEnd((Calendar) calendar.clone());
                }
                moved = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                break;
        }
        return true;
    }

    public interface OnValueChangeListener {
        /** While dragging: the seconds of the day under the centre line. */
        void onValueChange(float value);

        /** On release: the chosen time. */
        void onValueChangeEnd(Calendar mCalendar);
    }
}
