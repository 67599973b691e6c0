package com.xc.hdscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells its listener where the row stands, so the screen can show the
 * "more on the left / right" arrows: reaching or leaving either end, and whether the row overflows
 * at all (onScrollDown when its content becomes wider than the view, onScrollUp when it fits).
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private IScrollStateListener listener;

    private boolean atLeft = true;
    private boolean atRight = false;
    /** Null until the first layout, so the first state is always reported. */
    private Boolean overflow = null;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollStateListener(IScrollStateListener listener) {
        this.listener = listener;
    }

    /** How far the row can scroll; 0 when its content fits. */
    private int maxScroll() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        return Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        boolean now = maxScroll() > 0;
        if (listener != null && (overflow == null || overflow != now)) {
            overflow = now;
            if (now) {
                listener.onScrollDown();
            } else {
                listener.onScrollUp();
            }
        }
        checkEdges(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkEdges(l);
    }

    private void checkEdges(int x) {
        if (listener == null || overflow == null || !overflow) {
            return;
        }
        int max = maxScroll();
        boolean left = x <= 0;
        boolean right = x >= max;
        // leaving an end is told before reaching the other one
        if (atLeft && !left) {
            listener.onScrollFromMostLeft();
        }
        if (atRight && !right) {
            listener.onScrollFromMostRight();
        }
        if (!atLeft && left) {
            listener.onScrollMostLeft();
        }
        if (!atRight && right) {
            listener.onScrollMostRight();
        }
        atLeft = left;
        atRight = right;
    }

    public interface IScrollStateListener {
        /** The row reached its right end. */
        void onScrollMostRight();

        /** The row reached its left end. */
        void onScrollMostLeft();

        /** The row left its left end. */
        void onScrollFromMostLeft();

        /** The row left its right end. */
        void onScrollFromMostRight();

        /** The content became wider than the view: the row can scroll. */
        void onScrollDown();

        /** The content fits the view: nothing to scroll. */
        void onScrollUp();
    }
}
