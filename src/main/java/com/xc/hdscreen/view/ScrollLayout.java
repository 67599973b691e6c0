/*
 * A horizontal pager in which each child is one full-size page laid side by side, and scrollX
 * selects the visible page. onInterceptTouchEvent decides when a sideways drag belongs to the
 * pager. onTouchEvent then moves the pages with the finger and, on release, picks a page from the
 * fling speed or the nearest position. snapToScreen animates the Scroller toward that page and
 * notifies both listeners when the index changes. computeScroll applies each animation step to
 * scrollX until the Scroller finishes.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one page as large as the layout; a sideways drag moves between
 * pages and snaps to the nearest one (a fast fling goes one page on). The listeners hear the new
 * page index after each change.
 */
public class ScrollLayout extends ViewGroup {

    /** Fling speed (px/s) that turns the page whatever the distance dragged. */
    private static final int SNAP_VELOCITY = 600;

    /**
     * Animates scrollX between pages and is stepped by computeScroll.
     */
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Obtained lazily on the first touch event and recycled on up or cancel, so it tracks one
     * gesture at a time.
     */
    private VelocityTracker velocityTracker;
    /**
     * Index of the page being shown or animated to; onLayout and the fling rules read it.
     */
    private int currentScreen = 0;
    /**
     * X of the previous event, used to turn each move into a scroll delta.
     */
    private float lastMotionX;
    /**
     * X at the down event; a move must travel more than touchSlop from here before the pager
     * intercepts it.
     */
    private float downX;
    private boolean dragging = false;

    private OnScreenChangeListener onScreenChangeListener;
    private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Every child is measured to exactly the layout's own size, so each page fills the layout.
        int cw = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cw, ch);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Pages sit one width apart: with a width of 1080, page 0 spans 0..1080 and page 1
                // spans 1080..2160.
                child.layout(left, 0, left + width, b - t);
                left += width;
            }
        }
        if (changed) {
            // After a size change, the scroll position is recomputed so the same page stays in
            // view; for example, page 2 at width 1080 gives scrollX 2160.
            scrollTo(currentScreen * width, 0);
        }
    }

    public int getCurrentScreenIndex() {
        return currentScreen;
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        onScreenChangeListener = listener;
    }

    public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
        onScreenChangeListenerDataLoad = listener;
    }

    /** Scrolls to a page, telling the listeners when the page changes. */
    private void snapToScreen(int whichScreen) {
        // Clamps the target to a valid page, so asking for -1 or for one past the last page stays
        // on the edge page.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int dx = whichScreen * getWidth() - getScrollX();
        // The duration is twice the distance in milliseconds, capped at 600: a 200 px move takes
        // 400 ms, and 540 px or more takes 600 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
        invalidate();
        // Listeners fire as the animation starts, not when it ends, and only when the index
        // actually changes.
        if (whichScreen != currentScreen) {
            currentScreen = whichScreen;
            if (onScreenChangeListener != null) {
                onScreenChangeListener.onScreenChange(currentScreen);
            }
            if (onScreenChangeListenerDataLoad != null) {
                onScreenChangeListenerDataLoad.onScreenChange(currentScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs; each step scrolls and
        // schedules another redraw, which calls this method again.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = lastMotionX = ev.getX();
                // A touch that lands while a page is still animating is intercepted at once, so
                // the finger can catch the moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Resetting lastMotionX here makes the first scroll delta start from the point
                    // where the drag was taken over, not from the down point.
                    lastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true diverts the rest of the gesture from the child to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running snap so the finger takes over from the current position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx, which scrolls toward later pages.
                int dx = (int) (lastMotionX - x);
                lastMotionX = x;
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // Keeps scrollX between the first page (0) and the last page ((children - 1) ×
                // width), so dragging never shows space beyond the edges.
                int target = Math.max(0, Math.min(getScrollX() + dx, max));
                scrollTo(target, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Measured in pixels per second, because computeCurrentVelocity was given 1000; a
                // positive value means the finger moved right.
                int velocityX = (int) velocityTracker.getXVelocity();
                if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
                    snapToScreen(currentScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
                    snapToScreen(currentScreen + 1);
                } else {
                    int width = getWidth();
                    // With no fast fling, the nearest page wins. For example, at width 1000 and
                    // scrollX 1600, (1600 + 500) / 1000 gives page 2. A width of 0 keeps the
                    // current page instead of dividing by zero.
                    snapToScreen(width == 0 ? currentScreen : (getScrollX() + width / 2) / width);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        // Every event is consumed, so this view keeps receiving the whole gesture once it has it.
        return true;
    }

    /** Told the page index after each page change (the page dots). */
    public interface OnScreenChangeListener {
        void onScreenChange(int currentIndex);
    }

    /** Told the page index after each page change (loading the page's data). */
    public interface OnScreenChangeListenerDataLoad {
        void onScreenChange(int currentIndex);
    }
}
