package com.xc.hdscreen.widget.treerecycle.item;

/**
 * What an item may ask of the list that shows it: the shown item at a position, a refresh after
 * its state changed, and expanding or collapsing a group.
 */
public interface ItemManager {

    TreeItem getItem(int position);

    /** Flattens the tree again and redraws the list. */
    void notifyDataChanged();

    void setExpand(TreeItemGroup item, boolean expand);
}
