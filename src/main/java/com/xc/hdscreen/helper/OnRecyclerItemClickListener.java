/*
 * Turns taps and long presses on a RecyclerView into calls that carry the ViewHolder under the
 * touch point. Touch events go to a GestureDetectorCompat whose listener finds the child under the
 * event and calls onItemClick or onLongClick. Both callbacks are empty here, so a subclass
 * supplies the behavior.
 */
package com.xc.hdscreen.helper;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {


    private RecyclerView recyclerView;

    private GestureDetectorCompat mGestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Intercepts once the detector reports a handled gesture, such as a single tap up, so
        // RecyclerView routes the rest of that stream to onTouchEvent.
        if (mGestureDetector.onTouchEvent(e)) {
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }


    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                onItemClick(viewHolder);
            }
            // Reports the tap as handled even when it lands on empty space.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            // A touch between or outside children finds no child, so no callback runs.
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                onLongClick(viewHolder);
            }
        }

    }


    public void onItemClick(RecyclerView.ViewHolder viewHolder) {

    }

    public void onLongClick(RecyclerView.ViewHolder vh) {
    }


}
