/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout, not served by the
 * registries): a pull-to-refresh container. It holds one content child with a ClassicsHeader
 * above it and a ClassicsFooter below it (taken from the layout's children when declared there,
 * else made here). Pulling the content down past the header's height and releasing starts a
 * refresh (OnRefreshListener); pulling up at the end of the content starts a load-more
 * (OnLoadmoreListener, while enabled and set). finishRefresh/finishLoadmore end them after the
 * given delay and may be called from any thread.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * This stub only intercepts plain touch moves and asks the content whether it can still scroll. It
 * takes no part in nested scrolling, unlike the library's SmartRefreshLayout, which also acts as a
 * nested-scrolling parent and child.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_PULL_UP = 3;
    private static final int STATE_LOADING = 4;

    private ClassicsHeader header;
    private ClassicsFooter footer;
    private View content;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean noMoreData = false;
    private OnRefreshListener onRefreshListener;
    private OnLoadmoreListener onLoadmoreListener;

    private int state = STATE_NONE;
    /** how far the content is moved down (pull down, > 0) or up (pull up, < 0) */
    private float spinner = 0;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downY;
    private float startSpinner;
    private boolean dragging = false;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
    }

    /** Sorts the children into header, footer and content, adding the missing header/footer. */
    private void findParts() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                header = (ClassicsHeader) child;
            } else if (child instanceof ClassicsFooter) {
                footer = (ClassicsFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
        if (header == null) {
            header = new ClassicsHeader(getContext());
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (footer == null) {
            footer = new ClassicsFooter(getContext());
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null && !(child instanceof ClassicsHeader) && !(child instanceof ClassicsFooter)) {
            content = child;
        }
    }

    /**
     * This stub returns the concrete ClassicsHeader and builds one through findParts when none
     * exists yet, unlike the library, whose getRefreshHeader returns the RefreshHeader interface.
     */
    public ClassicsHeader getRefreshHeader() {
        if (header == null) {
            findParts();
        }
        return header;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        onLoadmoreListener = listener;
    }

    /** Ends a running refresh after delayed ms, showing whether it succeeded. */
    public void finishRefresh(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_REFRESHING) {
                    getRefreshHeader().onFinish(success);
                    state = STATE_NONE;
                    animateSpinner(0);
                }
            }
        }, Math.max(0, delayed));
    }

    /** Ends a running load-more after delayed ms, showing whether it succeeded. */
    public void finishLoadmore(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_LOADING) {
                    footer.onFinish(success);
                    state = STATE_NONE;
                    animateSpinner(0);
                }
            }
        }, Math.max(0, delayed));
    }

    /** Ends a running load-more and stops offering more until the next refresh. */
    public void finishLoadmoreWithNoMoreData() {
        post(new Runnable() {
            @Override
            public void run() {
                noMoreData = true;
                footer.onNoMoreData();
                if (state == STATE_LOADING) {
                    state = STATE_NONE;
                    animateSpinner(0);
                }
            }
        });
    }

    private boolean canRefresh() {
        return enableRefresh && state == STATE_NONE;
    }

    private boolean canLoadmore() {
        return enableLoadmore && onLoadmoreListener != null && !noMoreData && state == STATE_NONE;
    }

    /** True when the view, or a scrollable view inside it, can still scroll in the direction. */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canRefresh() && !canScroll(content, -1)) {
                    startDrag(ev.getY(), STATE_PULL_DOWN);
                    return true;
                }
                if (dy < -touchSlop && canLoadmore() && !canScroll(content, 1)) {
                    startDrag(ev.getY(), STATE_PULL_UP);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag(float y, int dragState) {
        cancelAnimation();
        dragging = true;
        downY = y;
        startSpinner = spinner;
        state = dragState;
        if (dragState == STATE_PULL_DOWN) {
            header.onPullingDown();
        } else {
            footer.onPullingUp();
        }
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (!dragging) {
                    if (dy > touchSlop && canRefresh()) {
                        startDrag(ev.getY(), STATE_PULL_DOWN);
                    } else if (dy < -touchSlop && canLoadmore()) {
                        startDrag(ev.getY(), STATE_PULL_UP);
                    }
                    return true;
                }
                // the content follows the finger at half speed
                float moved = startSpinner + (ev.getY() - downY) / 2f;
                if (state == STATE_PULL_DOWN) {
                    setSpinner(Math.max(0, moved));
                    if (spinner >= header.getHeight()) {
                        header.onReleaseToRefresh();
                    } else {
                        header.onPullingDown();
                    }
                } else if (state == STATE_PULL_UP) {
                    setSpinner(Math.min(0, moved));
                    if (-spinner >= footer.getHeight()) {
                        footer.onReleaseToLoad();
                    } else {
                        footer.onPullingUp();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    private void onRelease() {
        if (state == STATE_PULL_DOWN) {
            if (spinner >= header.getHeight() && header.getHeight() > 0) {
                state = STATE_REFRESHING;
                noMoreData = false;
                footer.onPullingUp();
                header.onRefreshing();
                animateSpinner(header.getHeight());
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                }
            } else {
                state = STATE_NONE;
                animateSpinner(0);
            }
        } else if (state == STATE_PULL_UP) {
            if (-spinner >= footer.getHeight() && footer.getHeight() > 0) {
                state = STATE_LOADING;
                footer.onLoading();
                animateSpinner(-footer.getHeight());
                onLoadmoreListener.onLoadmore(this);
            } else {
                state = STATE_NONE;
                animateSpinner(0);
            }
        }
    }

    private void setSpinner(float value) {
        spinner = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        if (header != null) {
            header.setTranslationY(value);
        }
        if (footer != null) {
            footer.setTranslationY(value);
        }
    }

    private void animateSpinner(float to) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(spinner, to);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSpinner((Float) animation.getAnimatedValue());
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
        if (header == null) {
            findParts();
        }
        int width = 0;
        int height = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(innerWidth, free);
        footer.measure(innerWidth, free);
        if (content != null && content.getVisibility() != GONE) {
            // the content fills the layout
            content.measure(innerWidth, MeasureSpec.makeMeasureSpec(
                    height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (content != null && content.getVisibility() != GONE) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
    }
}
