/*
 * Draws the theme's listDivider drawable after each visible child of a RecyclerView, either below
 * it or to its right. The constructor reads the drawable from the context's theme and checks the
 * orientation. getItemOffsets then reserves a gap the size of the drawable after every item, and
 * onDraw paints the divider into that gap for the orientation set.
 */
package com.xc.hdscreen.widget.secondAryList;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RvDividerItemDecoration extends RecyclerView.ItemDecoration {
    public final String TAG = getClass().getSimpleName();
    //系统提供的分割线
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    //设置横向
    public static final int HORIZONTAL_LIST = RecyclerView.HORIZONTAL;
    //设置竖向
    public static final int VERTICAL_LIST = RecyclerView.VERTICAL;
    //需要绘制的分割线drawable
    private Drawable divider;
    //方向
    private int orientation;

    /**
     * The second argument must be HORIZONTAL_LIST or VERTICAL_LIST; any other value makes
     * setOrientation throw IllegalArgumentException here.
     */
    public RvDividerItemDecoration(Context context, int i) {
        //获取分割线的属性
        TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        // The styled attribute array goes back to the pool once the drawable has been read; it
        // must not be used after this.
        typedArray.recycle();
        //设置布局方向
        setOrientation(i);
    }

    //设置布局方向
    public void setOrientation(int i) {
        if (i != HORIZONTAL_LIST && i != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.orientation = i;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        //绘制分割线方法
        if (orientation == VERTICAL_LIST) {
            // Only the two orientation values can be stored, so every value other than vertical
            // means horizontal here.
            drawForVertical(canvas, parent);
        } else {
            drawForHorizontal(canvas, parent);
        }
    }

    //竖向绘制方法
    private void drawForVertical(Canvas canvas, RecyclerView parent) {
        //绘制分割线位置
        int left = parent.getPaddingLeft();
        // Each horizontal divider spans the parent's width, minus the left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin. For example, bottom 200, margin
            // 4 and a drawable 2 pixels high give bounds from 204 to 206.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    //水平绘制方法
    private void drawForHorizontal(Canvas canvas, RecyclerView parent) {
        //绘制分割线位置
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The vertical divider starts right after the child's right margin and is as wide as
            // the drawable's intrinsic width.
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL_LIST) {
            // The gap equals the divider's thickness, so the drawn divider does not overlap the
            // next item. Every item gets it, including the last one.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
