/*
 * Maps RecyclerView positions onto a list of DataTree groups by walking the groups in order: each
 * group takes one row, plus one row per sub item while its flag in groupExpanded is true.
 * getItemCount, getItemViewType and binding all use that same walk, so the two lists must stay
 * index-aligned, which notifyNewData ensures. Subclasses supply holders, binding and click
 * handling. The click listener works out the group and sub index again from the holder's current
 * position at tap time.
 */
package com.xc.hdscreen.widget.secondAryList;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list: group rows, each followed by its sub rows while it is expanded. A tap on a
 * group row expands or collapses it and is reported with the new state; a tap on a sub row is
 * reported with both indexes.
 */
public abstract class SecondaryListAdapter<GVH extends RecyclerView.ViewHolder, SVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SUB = 1;

    /**
     * Replaced by notifyNewData. A group whose sub list is null counts as having no sub items.
     */
    private List<? extends DataTree> dataTrees = new ArrayList<>();
    /** expanded state per group index */
    private List<Boolean> groupExpanded = new ArrayList<>();

    public SecondaryListAdapter() {
    }

    public abstract RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent);

    public abstract void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex);

    public abstract void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, int subItemIndex);

    public abstract void onGroupItemClick(Boolean isExpand, GVH holder, int groupItemIndex);

    public abstract void onSubItemClick(SVH holder, int groupItemIndex, int subItemIndex);

    /** Takes a new tree; every group starts collapsed. */
    public <K, V> void notifyNewData(List<DataTree<K, V>> data) {
        // A null list becomes empty, so every walk sees zero groups and getItemCount returns 0.
        dataTrees = data != null ? data : new ArrayList<DataTree<K, V>>();
        groupExpanded = new ArrayList<>();
        // One false per group keeps the flags aligned with dataTrees by index.
        for (int i = 0; i < dataTrees.size(); i++) {
            groupExpanded.add(false);
        }
        notifyDataSetChanged();
    }

    private int subCount(int groupIndex) {
        List subItems = dataTrees.get(groupIndex).getSubItems();
        // A null sub list counts as 0, so expanding such a group adds no rows.
        return subItems == null ? 0 : subItems.size();
    }

    private boolean isExpanded(int groupIndex) {
        return groupIndex < groupExpanded.size() && groupExpanded.get(groupIndex);
    }

    /** {group index, sub index or -1 for the group row} of a list position. */
    private int[] indexOf(int position) {
        int pos = 0;
        for (int g = 0; g < dataTrees.size(); g++) {
            if (pos == position) {
                return new int[]{g, -1};
            }
            pos++;
            if (isExpanded(g)) {
                int count = subCount(g);
                // The position falls inside this group's block of sub rows, so its offset from the
                // first sub row is the sub index.
                if (position < pos + count) {
                    return new int[]{g, position - pos};
                }
                pos += count;
            }
        }
        // There is no row at this position, so both indexes are -1.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        // This has to count rows the same way indexOf walks them, or positions near the end would
        // map to no row.
        int count = 0;
        for (int g = 0; g < dataTrees.size(); g++) {
            count++;
            if (isExpanded(g)) {
                count += subCount(g);
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A position with no row also has sub index -1, so it reports TYPE_GROUP.
        return indexOf(position)[1] == -1 ? TYPE_GROUP : TYPE_SUB;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = viewType == TYPE_GROUP ? groupItemViewHolder(parent) : subItemViewHolder(parent);
        // rows inflated without a parent get no layout params: let them fill the width
        if (holder.itemView.getLayoutParams() == null) {
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Indexes found here are used only to bind; the click handler computes them again because
        // rows shift when groups above expand or collapse.
        int[] index = indexOf(position);
        if (index[1] == -1) {
            onGroupItemBindViewHolder(holder, index[0]);
        } else {
            onSubItemBindViewHolder(holder, index[0], index[1]);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                // Read at tap time; NO_POSITION means the row is being removed or its layout is
                // pending, so the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                int[] now = indexOf(pos);
                if (now[0] < 0) {
                    return;
                }
                if (now[1] == -1) {
                    // The flag is flipped first so later walks see the new row set. For example, a
                    // group at position 3 with 2 sub items inserts or removes rows 4 and 5.
                    boolean expand = !isExpanded(now[0]);
                    groupExpanded.set(now[0], expand);
                    int count = subCount(now[0]);
                    // A group with no sub items only flips its flag; no rows change, but the
                    // listener is still told.
                    if (count > 0) {
                        if (expand) {
                            notifyItemRangeInserted(pos + 1, count);
                        } else {
                            notifyItemRangeRemoved(pos + 1, count);
                        }
                    }
                    // The GVH and SVH casts are unchecked, so holders made by groupItemViewHolder
                    // and subItemViewHolder must be of those types, or the subclass handler fails
                    // when it uses them.
                    onGroupItemClick(expand, (GVH) holder, now[0]);
                } else {
                    onSubItemClick((SVH) holder, now[0], now[1]);
                }
            }
        });
    }

    /** One group and its sub items. */
    public static class DataTree<K, V> {

        private final K groupItem;
        /**
         * May be null; the adapter then shows the group with no sub rows.
         */
        private final List<V> subItems;

        public DataTree(K groupItem, List<V> subItems) {
            this.groupItem = groupItem;
            this.subItems = subItems;
        }

        public K getGroupItem() {
            return groupItem;
        }

        public List<V> getSubItems() {
            return subItems;
        }
    }
}
