package com.xc.hdscreen.widget.treerecycle.factory;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.widget.treerecycle.item.TreeItem;
import com.xc.hdscreen.widget.treerecycle.item.ViewHolder;

/**
 * Adapter base: wires row clicks and long clicks and holds the long-click and move listeners.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected OnItemLongClickListener onItemLongClickListener;
    protected OnItemMoveListener onItemMoveListener;

    /** The item shown at a position. */
    public abstract T getData(int position);

    /** Binds one row. */
    public abstract void onBindViewHolder(ViewHolder holder, T t, int position);

    /** A tap on a row. */
    protected void onItemClick(ViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    onItemClick(holder, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemLongClickListener != null && pos != RecyclerView.NO_POSITION) {
                    return onItemLongClickListener.onItemLongClick(holder, pos);
                }
                return false;
            }
        });
        onBindViewHolder(holder, getData(position), position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemMoveListener(OnItemMoveListener onItemMoveListener) {
        this.onItemMoveListener = onItemMoveListener;
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ViewHolder holder, int position);
    }

    /**
     * A drag ended: the dragged row (toItem) took the place of fromItem. The last argument is
     * the view type of the rows: 0 group, 1 device, 2 channel.
     */
    public interface OnItemMoveListener {
        void onMoveChange(TreeItem fromItem, int fromPos, TreeItem toItem, int type);
    }
}
