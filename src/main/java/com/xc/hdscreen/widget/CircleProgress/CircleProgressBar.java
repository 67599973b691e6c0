/*
 * A round progress view that draws a full ring, then an arc over it from the top, clockwise, whose
 * sweep is the stored percentage of 360 degrees, and then the percentage as text in the centre.
 * setProgerss clamps the value and triggers a redraw; onDraw derives every size from the view's
 * current bounds and the screen density.
 */
package com.xc.hdscreen.widget.CircleProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view: a ring filled clockwise from the top by the percentage, with the
 * percentage written in the middle.
 */
public class CircleProgressBar extends View {

    /**
     * Always between 0 and 100 once set, because setProgerss clamps it.
     */
    private int progress = 0;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Both ring strokes are 3 dp wide, converted to pixels by the density.
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#3F8CF3"));
        textPaint.setColor(Color.parseColor("#3F8CF3"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the percentage, 0 to 100. */
    public void setProgerss(int progress) {
        // Out-of-range values are clamped, so 150 shows 100% and -5 shows 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = ringPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by a full stroke width from the smaller side. For example, in a 100
        // × 100 view at density 2 the stroke is 6 px and the radius is 44.
        float radius = size / 2f - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(oval, ringPaint);
        // The arc starts at -90°, the top of the circle; 25% sweeps 90° clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, progressPaint);
        // Text size is 0.7 of the radius with an 8 dp minimum; a radius of 44 at density 2 gives
        // 30.8 px.
        textPaint.setTextSize(Math.max(8 * density, radius * 0.7f));
        // The ascent is negative, so subtracting half of descent plus ascent puts the text's
        // vertical middle on cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", cx, baseline, textPaint);
    }
}
