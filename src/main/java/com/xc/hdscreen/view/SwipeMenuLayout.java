/*
 * A list row in which the first child is the content and the remaining children form a menu laid
 * out beyond its right edge. Swiping left scrolls the row by up to the menu's total width.
 * onMeasure computes menuWidth, and a value of 0 turns off all swipe handling.
 * onInterceptTouchEvent claims horizontal drags and taps on an open row's content, while
 * onTouchEvent follows the finger. Releasing a drag calls smoothScrollTo, which runs a
 * ValueAnimator that ends either fully open or closed. Each new animation or drag cancels the one
 * before it.
 */
package com.xc.hdscreen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row that reveals menu buttons by swiping left. The first child is the content and fills the
 * row; the other children are the menu, laid out to its right. Releasing past half the menu
 * width opens the menu, otherwise it closes.
 */
public class SwipeMenuLayout extends ViewGroup {

    private boolean swipeEnable = true;
    /**
     * Sum of the visible menu children's widths, recomputed on each measure; it is also the
     * largest allowed scrollX.
     */
    private int menuWidth = 0;
    private final int touchSlop;
    /**
     * downX and downY feed the slop and direction test; lastX turns each move into a scroll delta.
     */
    private float downX, downY, lastX;
    private boolean dragging = false;
    /**
     * The running open or close animation, or null when none is running.
     */
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Turning swiping off closes the row at once without animating and stops any animation in
        // progress.
        if (!swipeEnable) {
            cancelAnimation();
            scrollTo(0, 0);
        }
    }

    /** Slides the menu shut. */
    public void smoothClose() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        cancelAnimation();
        // Animates from the current scrollX to x over 200 ms; each frame applies the value with
        // scrollTo.
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int contentWidth = 0;
        // Reset on every measure, so menu children that were hidden or removed stop counting.
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The row is as tall as its tallest visible child.
            height = Math.max(height, child.getMeasuredHeight());
            if (i == 0) {
                contentWidth = child.getMeasuredWidth();
            } else {
                menuWidth += child.getMeasuredWidth();
            }
        }
        // The row's wanted width comes only from the content child plus padding; the menu adds
        // nothing because it lies off-screen.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // menu children take the row's height
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Re-measures menu children at their existing width but at exactly the row's inner
            // height, so the buttons fill the row. It is skipped when a child already has that
            // height.
            if (child.getVisibility() != GONE && child.getMeasuredHeight() != childHeight) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content always gets the full inner width, whatever it measured. With an inner
            // width of 1000 and two 150 px buttons, the buttons sit at 1000..1150 and 1150..1300,
            // and scrolling to 300 brings both into view.
            int width = i == 0 ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() : child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off or no visible menu, the row never intercepts, so its children get every
        // touch.
        if (!swipeEnable || menuWidth == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The row takes the gesture only when it has moved past the slop and is more
                // horizontal than vertical. This leaves vertical drags to an enclosing list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    lastX = ev.getX();
                    // Stops the parent from taking the gesture back while the row is being
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // a tap on the open row's content closes the menu
                if (getScrollX() > 0 && ev.getX() + getScrollX() < getWidth()) {
                    smoothClose();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable || menuWidth == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Returning true on down keeps the rest of the gesture coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    cancelAnimation();
                    // Moving the finger left raises scrollX; the result is clamped so the row
                    // never scrolls past closed (0) or fully open (menuWidth).
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands interception control back to the parent once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = false;
                // Release settles on whichever end is nearer. With a menuWidth of 300, a scrollX
                // of 160 opens the row and 140 closes it.
                smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                return true;
            default:
                return true;
        }
    }
}
