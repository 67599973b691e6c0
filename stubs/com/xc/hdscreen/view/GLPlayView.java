// Stand-in for the native player's GL render surface: draws a placeholder frame in the window's
// region; no video is decoded.
package com.xc.hdscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceView;

/**
 * The surface a player window shows its video on. The native player (NativeMediaPlayer) decodes
 * into it and calls for redraws; the picture goes into the rectangle GLRenderer holds for the
 * window, or fills the view. Its preferred size is the one it is created with; the player's
 * messages go to the handler given to NativeMediaPlayer, the same one the screens pass here.
 */
public class GLPlayView extends SurfaceView {

    private final int winId;
    private final int videoWidth;
    private final int videoHeight;
    private final String deviceId;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GLPlayView(Context context, int winId, int width, int height, Handler handler, String deviceId) {
        super(context);
        this.winId = winId;
        this.videoWidth = width;
        this.videoHeight = height;
        this.deviceId = deviceId;
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(videoWidth, widthMeasureSpec),
                resolveSize(videoHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        Rect r = GLRenderer.getRegion(winId);
        if (r == null) {
            r = new Rect(0, 0, getWidth(), getHeight());
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(r, paint);
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(Math.max(12, getHeight() / 16f));
        canvas.drawText(deviceId == null ? "" : deviceId, r.left + 16, r.top + paint.getTextSize() + 8, paint);
    }
}
