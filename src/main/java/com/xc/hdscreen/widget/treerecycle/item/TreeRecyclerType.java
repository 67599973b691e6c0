package com.xc.hdscreen.widget.treerecycle.item;

/**
 * Which descendants of a group are listed when the tree is flattened.
 */
public enum TreeRecyclerType {
    /** every descendant */
    SHOW_ALL,
    /** the descendants of chosen groups */
    SHOW_CHOOSE,
    /** the descendants of expanded groups */
    SHOW_EXPAND
}
