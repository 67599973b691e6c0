/*
 * Callback that starts a drag for the given RecyclerView view holder.
 */
package com.xc.hdscreen.base;

import androidx.recyclerview.widget.RecyclerView;

public interface startDragListener {
    // 开始拖拽指定条目
    void startDragItem(RecyclerView.ViewHolder holder);
}
