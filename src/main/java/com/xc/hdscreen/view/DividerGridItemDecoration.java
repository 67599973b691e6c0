/*
 * Reserves room after each grid cell in getItemOffsets and paints the divider drawable into that
 * room in onDraw, so both must agree on sizes; both take them from size() and the column test from
 * isLastColumn. Without a divider in the theme nothing is reserved or drawn.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid dividers: a line under every cell and one on the right of every cell but the last in its
 * row, drawn with the theme's list divider.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private final Drawable divider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        }
        return 1;
    }

    /**
     * Counts by adapter position, so it matches real columns only while every item takes one span.
     * Example with 3 spans: positions 2, 5 and 8 end their rows. A view without a position (-1)
     * gives 0 and counts as last column, so it gets no right line.
     */
    private static boolean isLastColumn(int position, int spanCount) {
        return spanCount <= 1 || (position + 1) % spanCount == 0;
    }

    private int size(boolean horizontal) {
        if (divider == null) {
            return 0;
        }
        int s = horizontal ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // Drawables without an intrinsic size report 0 or less; a 1 px line is used then.
        return s > 0 ? s : 1;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // line under the cell
            int left = child.getLeft() - params.leftMargin;
            // The bottom line is stretched by one line width past the cell so it also covers the
            // corner under the vertical line.
            int right = child.getRight() + params.rightMargin + size(false);
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + size(true));
            divider.draw(c);
            // line right of the cell
            if (isLastColumn(parent.getChildAdapterPosition(child), spanCount)) {
                continue;
            }
            int vTop = child.getTop() - params.topMargin;
            int vBottom = child.getBottom() + params.bottomMargin;
            int vLeft = child.getRight() + params.rightMargin;
            divider.setBounds(vLeft, vTop, vLeft + size(false), vBottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        // Right space only for cells that are not last in their row, bottom space for every cell,
        // in the same sizes onDraw paints.
        outRect.set(0, 0, isLastColumn(position, spanCount) ? 0 : size(false), size(true));
    }
}
