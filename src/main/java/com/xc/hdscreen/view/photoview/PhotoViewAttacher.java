/*
 * Zooms and pans an ImageView's picture through three matrices. baseMatrix fits and centres the
 * picture in the view. suppMatrix holds the user's zoom and pan on top of that fit, and drawMatrix
 * is base followed by supp, which is what the view is given. Gestures change only suppMatrix, and
 * then apply() pulls the picture back into view and pushes drawMatrix to the ImageView. fitBase
 * rebuilds the fit when update() is called and when the view's size changes. When zoomable is
 * false, only single taps are acted on.
 */
package com.xc.hdscreen.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, drag and double-tap zoom over a picture fitted to the view, and
 * reports a single tap on the picture (x and y as fractions of the picture, 0..1).
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Upper limit for the suppMatrix scale, so the picture never grows past four times its fitted
     * size.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final boolean zoomable;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener onPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView, boolean zoomable, Context context) {
        this.imageView = imageView;
        this.zoomable = zoomable;
        // The view only draws with setImageMatrix in MATRIX mode.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector report it as handled, so the view
                // keeps receiving the gesture even when it is not zoomable and taps can still be
                // detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (onPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    onPhotoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!PhotoViewAttacher.this.zoomable) {
                    return false;
                }
                // A picture already zoomed in goes back to its fitted size; otherwise it is
                // doubled around the tapped point.
                if (getScale() > 1.01f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // While a pinch is running, scrolls are ignored so the two gestures do not move
                // the picture at once.
                if (!PhotoViewAttacher.this.zoomable || scaleDetector.isInProgress()) {
                    return false;
                }
                // The detector passes the distance as the previous position minus the current one,
                // so it is negated to move the picture with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Keeps the zoom between fitted (1) and MAX_SCALE. For example, at scale 3.5 a
                // factor of 1.5 would reach 5.25, so the factor becomes 4 / 3.5 ≈ 1.14.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        // Builds the first fit for whatever picture the view already holds.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    /**
     * Fits the picture again and drops the zoom; called when the picture changes. The fit also
     * runs after the view's current work, so a picture set right after this call is fitted too.
     */
    public void update() {
        suppMatrix.reset();
        fitBase();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                fitBase();
            }
        });
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in width or height refits; a view that moves without resizing keeps its
        // matrices.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            fitBase();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (zoomable) {
            // The scale detector sees each event before the gesture detector, which lets onScroll
            // check isInProgress.
            scaleDetector.onTouchEvent(event);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (getScale() > 1.01f && v.getParent() != null) {
            // while zoomed in, drags move the picture instead of the pager
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A zoomable view consumes every event, even those no gesture used.
        return handled || zoomable;
    }

    /** The base matrix centres the picture and fits it inside the view. */
    private void fitBase() {
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // With no picture, no size yet or no intrinsic size, the base stays the identity matrix.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Reads only the x scale, since zooming here always scales x and y together; 1 means the
        // fitted size.
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed picture covering the view where it can, then shows it. */
    private void apply() {
        RectF rect = displayRect(suppMatrix);
        if (rect != null) {
            int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // An axis smaller than the view is centred. An axis larger than the view has any gap
            // at an edge closed. For example, with a view width of 1000 and a picture 600 wide at
            // left 100, dx = 200 − 100 = 100, which moves the picture's left edge to 200.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction goes into suppMatrix itself, so later gestures start from the
            // corrected position.
            suppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private RectF getDisplayRect() {
        return displayRect(suppMatrix);
    }

    private RectF displayRect(Matrix supp) {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Works on a copy so that baseMatrix is left unchanged.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(supp);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }

    public interface OnPhotoTapListener {
        /** A tap on the picture; x and y are fractions of its width and height. */
        void onPhotoTap(View view, float x, float y);
    }
}
