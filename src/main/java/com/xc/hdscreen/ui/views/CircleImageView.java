/*
 * Masks the normal ImageView drawing to a circle: onDraw draws the image into an offscreen layer,
 * then paints a circle over it with a DST_IN paint, so only image pixels under the circle remain
 * when the layer is merged back.
 */
package com.xc.hdscreen.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle (avatars): whatever the image shows is masked to the largest
 * centred circle of the view.
 */
public class CircleImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // DST_IN keeps the pixels already drawn only where this paint covers them; everything
        // outside the circle becomes transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // The separate layer limits the DST_IN mask to the image, so what the parent drew under
        // this view is not erased.
        int layer = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        // Radius is half the shorter side: a 200x120 view gets a circle of radius 60 centred at
        // (100, 60).
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, maskPaint);
        canvas.restoreToCount(layer);
    }
}
