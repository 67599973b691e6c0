/*
 * Hides a header above the first row by giving it a negative top padding equal to its measured
 * height, and reveals it in proportion to a downward drag that starts at the top of the list. The
 * state goes DONE, PULL, RELEASE while dragging and REFRESHING on lift; only doneRefresh leads
 * back from REFRESHING. The scroll callback separately asks for more rows at the bottom, guarded
 * by loadingMore until doneRefresh or an immediate true answer clears it.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * ListView with pull-down refresh: pulling the top of the list down far enough and letting go shows
 * "refreshing" and asks the listener to refresh (isRefresh true). With setDoMoreWhenBottom(true),
 * reaching the last row asks it for more (isRefresh false). The listener returns true when it is
 * done at once; otherwise the screen calls doneRefresh() when its data is in.
 */
public class DynamicListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Header states: DONE hidden, PULL partly shown, RELEASE pulled far enough that lifting
     * refreshes, REFRESHING shown whole until doneRefresh.
     */
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private final LinearLayout header;
    private final TextView headerText;
    private int headerHeight;
    private int state = DONE;
    private boolean loadingMore = false;
    private boolean doMoreWhenBottom = false;
    private float startY;
    private boolean tracking = false;
    private DynamicListViewListener listener;

    public DynamicListView(Context context) {
        this(context, null);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        headerText.setPadding(0, pad, 0, pad);
        headerText.setText(R.string.pull_down_refresh);
        header.addView(headerText);
        // Measured with no limits before any layout, so headerHeight holds the header's natural
        // height and the header can start fully hidden.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        setHeaderTop(-headerHeight);
        // Added as the list's first, non-selectable row, so getFirstVisiblePosition() == 0 below
        // means the list is scrolled to its top.
        addHeaderView(header, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(DynamicListViewListener listener) {
        this.listener = listener;
    }

    /** Whether reaching the last row asks the listener for more. */
    public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
        this.doMoreWhenBottom = doMoreWhenBottom;
    }

    /** Ends the refreshing (or loading-more) state and hides the header. */
    public void doneRefresh() {
        state = DONE;
        loadingMore = false;
        headerText.setText(R.string.pull_down_refresh);
        setHeaderTop(-headerHeight);
    }

    private void setHeaderTop(int top) {
        header.setPadding(0, top, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tracking = getFirstVisiblePosition() == 0;
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower in the list starts counting once the list has scrolled
                // back to the top, measured from that point.
                if (!tracking && getFirstVisiblePosition() == 0) {
                    tracking = true;
                    startY = ev.getY();
                }
                if (tracking && state != REFRESHING) {
                    // Halving the finger distance makes the header lag behind the finger. Example:
                    // header 80 px, finger 200 px down gives dy 100, top padding 20 and RELEASE;
                    // 120 px down gives dy 60, padding -20 and PULL.
                    float dy = (ev.getY() - startY) / 2;
                    if (dy > 0) {
                        setHeaderTop((int) dy - headerHeight);
                        int next = dy >= headerHeight ? RELEASE : PULL;
                        if (next != state) {
                            state = next;
                            headerText.setText(next == RELEASE ? R.string.release_to_refresh
                                    : R.string.pull_down_refresh);
                        }
                        // Consuming the move and pinning the selection to the first row keeps the
                        // list itself from scrolling while the header is pulled.
                        setSelection(0);
                        return true;
                    } else if (state != DONE) {
                        state = DONE;
                        setHeaderTop(-headerHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (state == RELEASE) {
                    state = REFRESHING;
                    headerText.setText(R.string.refreshing);
                    setHeaderTop(0);
                    // Without a listener, or when it answers true, the header is hidden at once;
                    // otherwise it stays in REFRESHING until the screen calls doneRefresh.
                    if (listener == null || listener.onRefreshOrMore(this, true)) {
                        doneRefresh();
                    }
                } else if (state == PULL) {
                    state = DONE;
                    setHeaderTop(-headerHeight);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible and there are rows besides the header, but not during
        // a pull or refresh; onScroll runs on every scroll step, so loadingMore keeps it from
        // asking again until the current load ends.
        if (doMoreWhenBottom && !loadingMore && state == DONE && listener != null
                && totalItemCount > getHeaderViewsCount() && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            if (listener.onRefreshOrMore(this, false)) {
                loadingMore = false;
            }
        }
    }

    public interface DynamicListViewListener {
        /**
         * isRefresh true: pulled down to refresh; false: the last row was reached. Return true when
         * the work is done already, false when doneRefresh() will follow.
         */
        boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
    }
}
