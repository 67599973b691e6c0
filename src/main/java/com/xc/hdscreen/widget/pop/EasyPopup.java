/*
 * Wraps a PopupWindow behind chained setters that only store values. createPopup() inflates the
 * layout, builds the window from those values and then calls initViews. The show methods place the
 * window and return without effect before createPopup(). Size, animation and focus options set
 * after createPopup() do not change the built window, but dim options are read at each show. Every
 * show path first lays a dim layer over the activity when dimming is on. onDismiss, registered as
 * the window's listener, removes that layer before passing the event on to the caller's listener.
 */
package com.xc.hdscreen.widget.pop;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Builder around a PopupWindow: set the content layout and options, call createPopup(), then show
 * it at a location or next to an anchor view. Subclasses set their layout in the constructor and
 * wire its views in initViews().
 */
public class EasyPopup implements PopupWindow.OnDismissListener {

    /** Vertical placement for showAtAnchorView. */
    public static final int VERTICAL_CENTER = 0;
    public static final int VERTICAL_ABOVE = 1;
    public static final int VERTICAL_BELOW = 2;
    public static final int VERTICAL_ALIGN_TOP = 3;
    public static final int VERTICAL_ALIGN_BOTTOM = 4;

    /** Horizontal placement for showAtAnchorView. */
    public static final int HORIZONTAL_CENTER = 0;
    public static final int HORIZONTAL_LEFT = 1;
    public static final int HORIZONTAL_RIGHT = 2;
    public static final int HORIZONTAL_ALIGN_LEFT = 3;
    public static final int HORIZONTAL_ALIGN_RIGHT = 4;

    protected final Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private int layoutId;
    /**
     * Width and height hold either pixels or the MATCH_PARENT/WRAP_CONTENT constants;
     * showAtAnchorView turns them into sizes through measure and spec.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * 0 leaves the PopupWindow's own animation in place.
     */
    private int animationStyle;
    private boolean focusAndOutsideEnable = true;
    private boolean backgroundDimEnable = false;
    private float dimValue = 0.7f;
    private int dimColor = Color.BLACK;
    /**
     * Non-null only while a dim layer is attached; applyDim checks it so that a repeated show does
     * not stack a second layer.
     */
    private ColorDrawable dimDrawable;
    private ViewGroup dimParent;
    private PopupWindow.OnDismissListener onDismissListener;

    public EasyPopup(Context context) {
        this.context = context;
    }

    public EasyPopup setContentView(int layoutId, int width, int height) {
        this.layoutId = layoutId;
        this.width = width;
        this.height = height;
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    /**
     * true: the popup takes focus (keys, text input) and a touch outside or back closes it.
     */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutsideEnable = enable;
        return this;
    }

    /**
     * Dims the activity behind the popup while it shows.
     */
    public EasyPopup setBackgroundDimEnable(boolean enable) {
        this.backgroundDimEnable = enable;
        return this;
    }

    /**
     * @param dimValue opacity of the dim layer, 0..1
     */
    public EasyPopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    public EasyPopup setDimColor(int dimColor) {
        this.dimColor = dimColor;
        return this;
    }

    /**
     * Inflates the content and builds the window. Callers cast the result to the concrete class.
     */
    public EasyPopup createPopup() {
        // Inflated with no parent, so the layout root's own size attributes are not applied; the
        // window takes width and height instead.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, width, height);
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        if (focusAndOutsideEnable) {
            // A focusable window receives keys, including back, and outside touches dismiss it.
            // The transparent drawable gives it a background without changing how it looks.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // Without focus the window underneath keeps key input and the keyboard, and outside
            // touches pass through.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(null);
        }
        // Registered on every build, so the dim layer is cleared however the window closes.
        popupWindow.setOnDismissListener(this);
        // initViews runs after the window exists, so subclasses may call getPopupWindow() inside
        // it.
        initViews(contentView);
        return this;
    }

    /**
     * Called once by createPopup with the inflated content.
     */
    protected void initViews(View view) {
    }

    /** The view with this id, which closes the popup when tapped (until a caller sets its own action). */
    protected <T extends View> T closeOnClick(View root, int id) {
        T v = root.findViewById(id);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                dismiss();
            }
        });
        return v;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Returns null before createPopup() or when the layout has no view with that id.
     */
    public View getView(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        clearDim();
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow == null) {
            return;
        }
        applyDim();
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAsDropDown(View anchor) {
        if (popupWindow == null) {
            return;
        }
        applyDim();
        popupWindow.showAsDropDown(anchor);
    }

    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity) {
        showAtAnchorView(anchor, vertGravity, horizGravity, 0, 0);
    }

    /**
     * Places the popup relative to the anchor (see the VERTICAL_* and HORIZONTAL_* values), then
     * moves it by x and y pixels.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        if (popupWindow == null) {
            return;
        }
        // The root view's size is the limit for MATCH_PARENT and for measuring wrapped content.
        View root = anchor.getRootView();
        int popWidth = measure(width, root.getWidth());
        int popHeight = measure(height, root.getHeight());
        // The content is always measured, but its measured size is used only where measure
        // returned 0. For example, a fixed width of 600 px stays 600, while a WRAP_CONTENT height
        // takes the measured height, capped at the root height by the AT_MOST spec.
        contentView.measure(spec(width, root.getWidth()), spec(height, root.getHeight()));
        if (popWidth <= 0) {
            popWidth = contentView.getMeasuredWidth();
        }
        if (popHeight <= 0) {
            popHeight = contentView.getMeasuredHeight();
        }
        int[] location = new int[2];
        // Placement is computed from the anchor's position in its window.
        anchor.getLocationInWindow(location);
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        int left;
        switch (horizGravity) {
            case HORIZONTAL_LEFT:
                left = location[0] - popWidth;
                break;
            case HORIZONTAL_RIGHT:
                left = location[0] + anchorWidth;
                break;
            case HORIZONTAL_ALIGN_LEFT:
                left = location[0];
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                left = location[0] + anchorWidth - popWidth;
                break;
            default:
                // Also the case for any unknown value. An anchor at x=100 that is 200 wide, with a
                // popup 120 wide, gives left = 100 + (200-120)/2 = 140.
                left = location[0] + (anchorWidth - popWidth) / 2;
                break;
        }
        int top;
        switch (vertGravity) {
            case VERTICAL_ABOVE:
                // An anchor top at y=500 with a popup 300 tall gives top = 200.
                top = location[1] - popHeight;
                break;
            case VERTICAL_BELOW:
                top = location[1] + anchorHeight;
                break;
            case VERTICAL_ALIGN_TOP:
                top = location[1];
                break;
            case VERTICAL_ALIGN_BOTTOM:
                top = location[1] + anchorHeight - popHeight;
                break;
            default:
                top = location[1] + (anchorHeight - popHeight) / 2;
                break;
        }
        applyDim();
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, left + x, top + y);
    }

    /** Size in pixels for a fixed or MATCH_PARENT size, 0 for WRAP_CONTENT. */
    private static int measure(int size, int parentSize) {
        if (size >= 0) {
            return size;
        }
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? parentSize : 0;
    }

    /**
     * Fixed and MATCH_PARENT sizes are measured exactly; WRAP_CONTENT lets the content choose up
     * to the parent size.
     */
    private static int spec(int size, int parentSize) {
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(parentSize, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(parentSize, View.MeasureSpec.AT_MOST);
    }

    private void applyDim() {
        // Returns when dimming is off or a layer is already attached, so two shows without a
        // dismiss add only one layer.
        if (!backgroundDimEnable || dimDrawable != null) {
            return;
        }
        Activity activity = findActivity(context);
        // A context with no activity behind it gets no dim.
        if (activity == null) {
            return;
        }
        // The layer goes on the decor view's overlay, which draws over the activity content inside
        // the activity window, below the popup's own window.
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        dimDrawable = new ColorDrawable(dimColor);
        dimDrawable.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        // A dimValue of 0.7 gives alpha (int)(255 * 0.7) = 178.
        dimDrawable.setAlpha((int) (255 * dimValue));
        parent.getOverlay().add(dimDrawable);
        dimParent = parent;
    }

    private void clearDim() {
        // Both fields are nulled even when no layer was added, so the next show can dim again.
        if (dimParent != null && dimDrawable != null) {
            dimParent.getOverlay().remove(dimDrawable);
        }
        dimParent = null;
        dimDrawable = null;
    }

    private static Activity findActivity(Context context) {
        // Unwraps base contexts until it finds an Activity; a context that is not a ContextWrapper
        // ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Width of the dialog-like popups: four fifths of the screen.
     */
    protected static int dialogWidth(Context context) {
        // Integer arithmetic: a screen 1080 px wide gives 1080 * 4 / 5 = 864 px.
        return context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
    }
}
