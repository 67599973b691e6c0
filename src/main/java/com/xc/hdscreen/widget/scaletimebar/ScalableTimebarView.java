/*
 * Draws a horizontal time axis centred on currentTimeInMillis, with windowInMillis spread across
 * the view's width, and changes those two values from touch. timeToX maps a time to a pixel
 * through millisPerPixel; onDraw uses it for the segments, ticks and bound lines. A one-finger
 * drag shifts the current time, and a pinch or a button step sets the window within the
 * SCALE_LEVELS range. The current time stays clamped to the bounds given to
 * initTimebarLengthAndPosition, but the visible window may reach past them.
 */
package com.xc.hdscreen.widget.scaletimebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Playback time bar. The centre line marks the current time; the bar shows a window of time
 * around it with tick marks and the recorded segments. Dragging moves the time (onBarMove, then
 * OnBarMoveFinish on release); pinching or the zoom buttons change the window (onBarScaled, then
 * onBarScaleFinish). The listeners get the bar's bounds and the current time, in milliseconds.
 */
public class ScalableTimebarView extends View {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /** Window widths the zoom buttons step through, narrowest first. */
    private static final long[] SCALE_LEVELS = {10 * MINUTE, 30 * MINUTE, HOUR, 2 * HOUR, 6 * HOUR, 12 * HOUR, 24 * HOUR};
    /** Tick steps; the smallest that leaves enough room between ticks is used. */
    private static final long[] TICK_STEPS = {MINUTE, 5 * MINUTE, 10 * MINUTE, 30 * MINUTE, HOUR, 2 * HOUR, 4 * HOUR};

    private long minTimeInMillis;
    private long maxTimeInMillis = 24 * HOUR;
    private long currentTimeInMillis;
    /** time covered by the view's width */
    private long windowInMillis = 2 * HOUR;

    private List<RecordDataExistTimeSegment> recordDataExistTimeClipsList = new ArrayList<>();

    private OnBarMoveListener onBarMoveListener;
    private OnBarScaledListener onBarScaledListener;

    private final Paint backgroundPaint = new Paint();
    private final Paint segmentPaint = new Paint();
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat tickFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final float density;

    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * Set when a pinch begins and cleared on the next down, up or cancel. While it is set, moves
     * do not drag and release reports no move finish.
     */
    private boolean scaling = false;
    private boolean moving = false;
    private float lastX;

    public ScalableTimebarView(Context context) {
        this(context, null);
    }

    public ScalableTimebarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableTimebarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(Color.parseColor("#F2F2F2"));
        segmentPaint.setColor(Color.parseColor("#7FB2F5"));
        tickPaint.setColor(Color.parseColor("#999999"));
        tickPaint.setStrokeWidth(density);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        cursorPaint.setColor(Color.parseColor("#FF5A5A"));
        cursorPaint.setStrokeWidth(2 * density);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Spreading the fingers gives a factor above 1 and so a narrower window: a factor
                // of 2 halves a 2-hour window to 1 hour, and setWindow stops the result at 10
                // minutes or 24 hours.
                float factor = detector.getScaleFactor();
                if (factor > 0) {
                    setWindow((long) (windowInMillis / factor));
                    if (onBarScaledListener != null) {
                        onBarScaledListener.onBarScaled(minTimeInMillis, maxTimeInMillis, currentTimeInMillis);
                    }
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (onBarScaledListener != null) {
                    onBarScaledListener.onBarScaleFinish(minTimeInMillis, maxTimeInMillis, currentTimeInMillis);
                }
            }
        });
    }

    /** Sets the bar's bounds and the current time (kept within the bounds). */
    public void initTimebarLengthAndPosition(long minTimeInMillis, long maxTimeInMillis, long currentTimeInMillis) {
        this.minTimeInMillis = minTimeInMillis;
        // A max below the min is raised to the min, which gives a bar of zero length.
        this.maxTimeInMillis = Math.max(minTimeInMillis, maxTimeInMillis);
        this.currentTimeInMillis = clamp(currentTimeInMillis);
        invalidate();
    }

    public void setRecordDataExistTimeClipsList(List<RecordDataExistTimeSegment> list) {
        recordDataExistTimeClipsList = list != null ? list : new ArrayList<RecordDataExistTimeSegment>();
        invalidate();
    }

    /** One zoom step: in narrows the window, out widens it. */
    public void scaleByPressingButton(boolean zoomIn) {
        // Starts from the extreme level, so a window already at that limit stays there.
        long level = zoomIn ? SCALE_LEVELS[0] : SCALE_LEVELS[SCALE_LEVELS.length - 1];
        for (long candidate : SCALE_LEVELS) {
            // Zoom in keeps the last level below the window, so 2 hours steps to 1 hour. Zoom out
            // stops at the first level above it, so 2 hours steps to 6 hours. A window left
            // between levels by a pinch, such as 45 minutes, snaps to 30 minutes or to 1 hour.
            if (zoomIn && candidate < windowInMillis) {
                level = candidate;
            } else if (!zoomIn && candidate > windowInMillis) {
                level = candidate;
                break;
            }
        }
        setWindow(level);
        if (onBarScaledListener != null) {
            // A button step is a whole gesture, so both scale callbacks fire together.
            onBarScaledListener.onBarScaled(minTimeInMillis, maxTimeInMillis, currentTimeInMillis);
            onBarScaledListener.onBarScaleFinish(minTimeInMillis, maxTimeInMillis, currentTimeInMillis);
        }
    }

    public void setOnBarMoveListener(OnBarMoveListener onBarMoveListener) {
        this.onBarMoveListener = onBarMoveListener;
    }

    public void setOnBarScaledListener(OnBarScaledListener onBarScaledListener) {
        this.onBarScaledListener = onBarScaledListener;
    }

    private void setWindow(long window) {
        windowInMillis = Math.max(SCALE_LEVELS[0], Math.min(SCALE_LEVELS[SCALE_LEVELS.length - 1], window));
        invalidate();
    }

    private long clamp(long time) {
        return Math.max(minTimeInMillis, Math.min(maxTimeInMillis, time));
    }

    private float millisPerPixel() {
        // Before layout the width is 0; 1 is used instead to avoid dividing by zero.
        int width = getWidth() > 0 ? getWidth() : 1;
        return (float) windowInMillis / width;
    }

    private float timeToX(long time) {
        // With a view 1000 px wide and a 2-hour window (7200 ms per px), a time 72 s after the
        // current one lands at 500 + 72000 / 7200 = 510.
        return getWidth() / 2f + (time - currentTimeInMillis) / millisPerPixel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from taking the gesture while the finger is on the bar;
                // this is released on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                moving = false;
                scaling = false;
                return true;
            // A second finger means no drag finish is reported for this gesture unless a later
            // one-finger move drags again.
            case MotionEvent.ACTION_POINTER_DOWN:
                moving = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling || event.getPointerCount() > 1) {
                    // lastX keeps following the finger, so a later drag step does not apply a
                    // large jump.
                    lastX = event.getX();
                    return true;
                }
                // A 2-hour window on a bar 720 px wide is 10000 ms per px, so a 30 px drag to the
                // right moves the time back 300 s.
                float dx = event.getX() - lastX;
                lastX = event.getX();
                if (dx != 0) {
                    // Dragging right shows earlier time under the centre line.
                    currentTimeInMillis = clamp(currentTimeInMillis - (long) (dx * millisPerPixel()));
                    moving = true;
                    invalidate();
                    if (onBarMoveListener != null) {
                        onBarMoveListener.onBarMove(minTimeInMillis, maxTimeInMillis, currentTimeInMillis);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Only a drag with no pinch during the gesture reports a finish; a tap without
                // movement reports nothing.
                if (moving && !scaling && onBarMoveListener != null) {
                    onBarMoveListener.OnBarMoveFinish(minTimeInMillis, maxTimeInMillis, currentTimeInMillis);
                }
                moving = false;
                scaling = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        long leftTime = currentTimeInMillis - (long) (width / 2f * millisPerPixel());
        long rightTime = currentTimeInMillis + (long) (width / 2f * millisPerPixel());

        // recorded segments, in the lower part of the bar
        float segmentTop = height * 0.45f;
        for (RecordDataExistTimeSegment segment : recordDataExistTimeClipsList) {
            // Each segment is cut to the visible range first, so a long recording does not produce
            // coordinates far off the view.
            long start = Math.max(segment.getStartTimeInMillisecond(), leftTime);
            long end = Math.min(segment.getEndTimeInMillisecond(), rightTime);
            if (end > start) {
                // At least 1 px wide, so a short recording stays visible at a wide zoom.
                canvas.drawRect(timeToX(start), segmentTop, Math.max(timeToX(end), timeToX(start) + 1), height, segmentPaint);
            }
        }

        // ticks aligned to local time, labelled every other tick
        long step = TICK_STEPS[TICK_STEPS.length - 1];
        float minGap = 40 * density;
        for (long candidate : TICK_STEPS) {
            // Takes the first step whose ticks are at least 40 dp apart. At 10000 ms per px and
            // density 1, 5 minutes is 30 px apart and too close, while 10 minutes is 60 px and is
            // chosen. If no step fits, the 4-hour step is used.
            if (candidate / millisPerPixel() >= minGap) {
                step = candidate;
                break;
            }
        }
        // The zone offset at the current time is applied to the whole visible range.
        long offset = TimeZone.getDefault().getOffset(currentTimeInMillis);
        // Rounds the left edge down to a step boundary in local time and converts back, so ticks
        // fall on local clock marks such as 14:00.
        long first = Math.floorDiv(leftTime + offset, step) * step - offset;
        float baseLine = textPaint.getTextSize() + 2 * density;
        for (long t = first; t <= rightTime; t += step) {
            // Ticks outside the bounds are skipped without stopping the loop, because later ticks
            // may fall inside.
            if (t < minTimeInMillis || t > maxTimeInMillis) {
                continue;
            }
            float x = timeToX(t);
            // Even-numbered steps in local time are major. With a 30-minute step, 14:00 (step 28)
            // is major and labelled, and 14:30 (step 29) is minor.
            boolean major = Math.floorMod((t + offset) / step, 2L) == 0;
            float tickHeight = major ? height * 0.3f : height * 0.15f;
            canvas.drawLine(x, height - tickHeight, x, height, tickPaint);
            if (major) {
                canvas.drawText(tickFormat.format(new Date(t)), x, baseLine, textPaint);
            }
        }

        // bounds of the bar
        if (minTimeInMillis >= leftTime) {
            // The start bound's line is drawn once it is at or right of the left edge, and the end
            // bound's once it is at or left of the right edge.
            canvas.drawLine(timeToX(minTimeInMillis), 0, timeToX(minTimeInMillis), height, tickPaint);
        }
        if (maxTimeInMillis <= rightTime) {
            canvas.drawLine(timeToX(maxTimeInMillis), 0, timeToX(maxTimeInMillis), height, tickPaint);
        }

        // current time
        canvas.drawLine(width / 2f, 0, width / 2f, height, cursorPaint);
    }

    public interface OnBarMoveListener {
        void onBarMove(long minTimeMills, long maxTimeMills, long currentTimeMills);

        void OnBarMoveFinish(long minTimeMills, long maxTimeMills, long currentTimeMills);
    }

    public interface OnBarScaledListener {
        void onBarScaled(long minTimeMills, long maxTimeMills, long currentTimeMills);

        void onBarScaleFinish(long minTimeMills, long maxTimeMills, long currentTimeMills);
    }
}
