/*
 * Configures ItemTouchHelper for reordering and optional swiping, and forwards the results to an
 * OnItemTouchCallbackListener. Long-press drag is on by default and swipe is off, and the allowed
 * directions follow the layout manager. During a drag, each accepted move reports its adapter
 * positions to onMove, and the selected row gets a translucent gray background. When the gesture
 * ends, clearView restores white and passes the stored from and target pair to complete.
 */
package com.xc.hdscreen.helper;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;

    /**
     * Read by ItemTouchHelper through isLongPressDragEnabled, so turning it off stops long-press
     * from starting a drag.
     */
    private boolean isCanDrag = true;

    private boolean isCanSwipe = false;

    private OnItemTouchCallbackListener onItemTouchCallbackListener;

    /**
     * Overwritten on each accepted onMove and never reset, so complete receives the positions from
     * the latest move, or 0 before any move.
     */
    private int fromPosition;

    private int targetPosition;

    public void setCanDrag(boolean canDrag) {
        isCanDrag = canDrag;
    }

    public void setCanSwipe(boolean canSwipe) {
        isCanSwipe = canSwipe;
    }

    public SimpleItemTouchCallback(OnItemTouchCallbackListener onItemTouchCallbackListener) {
        this.onItemTouchCallbackListener = onItemTouchCallbackListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Off unless setCanSwipe(true); getMovementFlags then gives grids no swipe and linear lists
        // the cross axis.
        return isCanSwipe;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // With neither a grid nor a linear manager, both flags stay 0 and the item cannot move at
        // all.
        int dragFlag = 0;
        int swipeFlag = 0;

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Grid is tested first because GridLayoutManager extends LinearLayoutManager and would
        // otherwise take the linear branch.
        if (manager instanceof GridLayoutManager) {
            dragFlag = (ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            swipeFlag = 0;
        } else if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
            int orientation = linearLayoutManager.getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlag = (ItemTouchHelper.UP | ItemTouchHelper.DOWN);
                swipeFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                // In a horizontal list, drag runs along the row and swipe runs across it.
                dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlag = (ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            }
        }
        return makeMovementFlags(dragFlag, swipeFlag);

    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Items may only move among holders of the same view type. Only an accepted move changes
        // the pair later passed to complete.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        fromPosition = viewHolder.getAdapterPosition();
        targetPosition = target.getAdapterPosition();
        // ItemTouchHelper takes the true return as a sign that the adapter has moved the item, so
        // the listener has to perform the move here.
        onItemTouchCallbackListener.onMove(fromPosition, targetPosition);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int adapterPosition = viewHolder.getAdapterPosition();
        // Passes only the position; the swipe direction is dropped.
        onItemTouchCallbackListener.onSwiped(adapterPosition);
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        // Any target is allowed here; the view-type check in onMove is what rejects a move.
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder only for the idle state, so the selection color is
        // applied only while dragging or swiping.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {//不是正常状态
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#50333333"));

        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Back to the rows' white background from the selection color.
        viewHolder.itemView.setBackgroundColor(Color.WHITE);
        if (onItemTouchCallbackListener != null) {
            onItemTouchCallbackListener.complete(fromPosition, targetPosition);
        }
    }


    public interface OnItemTouchCallbackListener {

        void onSwiped(int adapterPosition);

        void onMove(int srcPosition, int targetPosition);

        void complete(int fromPosition, int targetPosition);

    }

}
