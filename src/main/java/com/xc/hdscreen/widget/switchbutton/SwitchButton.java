/*
 * Draws a two-state switch from its padded size: a rounded track whose colour follows the checked
 * flag, and a white circle at one end. A tap goes through performClick, which flips the state with
 * setChecked and then notifies the listener. Calling setChecked directly only redraws. onMeasure
 * asks for 50 by 30 dp unless the parent's measure spec decides otherwise.
 */
package com.xc.hdscreen.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Toggle switch drawn as a rounded track with a round thumb. A tap flips it and tells the
 * listener; setChecked from code only shows a state (screens use it to show what a device
 * reported, which must not be sent back).
 */
public class SwitchButton extends View {

    private boolean checked = false;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts dp to pixels for the default size and for the thumb inset.
        density = context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.WHITE);
        // Clickable, so taps reach performClick.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // The state changes before the listener runs, so the listener and isChecked both see the
        // new value.
        setChecked(!checked);
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
        // Also runs any OnClickListener and sends the click accessibility event.
        return super.performClick();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        // null counts as unchecked.
        setChecked(checked != null && checked.booleanValue());
    }

    public void setChecked(boolean checked) {
        // Setting the same value does not redraw.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at density 2 this asks for 100 by 60 px; resolveSize keeps it under
        // UNSPECIFIED, caps it under AT_MOST and takes the given size under EXACTLY.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the padded height gives fully round track ends; a height of 60 gives a radius of
        // 30.
        float radius = height / 2f;
        trackPaint.setColor(checked ? Color.parseColor("#4BD763") : Color.parseColor("#DDDDDD"));
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float inset = 2 * density;
        // The thumb centre sits one radius in from the right end when checked and from the left
        // end otherwise. For example, with a width of 100, left 0 and radius 30, it sits at 70 or
        // 30, with a thumb radius of 26 at density 2.
        float cx = checked ? left + width - radius : left + radius;
        canvas.drawCircle(cx, top + radius, radius - inset, thumbPaint);
    }

    public interface OnCheckedChangeListener {
        /**
         * Called only from a tap through performClick, never from setChecked.
         */
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
