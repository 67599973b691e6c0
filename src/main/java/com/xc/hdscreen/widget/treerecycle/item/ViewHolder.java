/*
 * Row holder for the tree list that looks up each child view by id once and keeps it in a sparse
 * array, so later binds of a recycled row skip findViewById.
 */
package com.xc.hdscreen.widget.treerecycle.item;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the tree list; child views are looked up by id once and kept.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        // An id that finds no view stores null, which reads back as absent, so that lookup runs
        // again on every call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }
}
