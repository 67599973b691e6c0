/*
 * Keeps one static, process-wide SparseArray that maps int view types to TreeItem subclasses. A
 * null class is ignored when registering, a repeated view type replaces the earlier class, and
 * looking up a type that was never registered returns null.
 */
package com.xc.hdscreen.widget.treerecycle.factory;

import android.util.SparseArray;

import com.xc.hdscreen.widget.treerecycle.item.TreeItem;

public class ItemConfig {
    private static SparseArray<Class<? extends TreeItem>> treeViewHolderTypes = new SparseArray<>();

    public static Class<? extends TreeItem> getTreeViewHolderType(int  viewType) {
        return treeViewHolderTypes.get(viewType);
    }

    /**
     * @param viewHolderClass
     *            定义的TreeItem
     */
    public static void addTreeHolderType(int  viewType,
                                         Class<? extends TreeItem> viewHolderClass) {
        if (viewHolderClass == null) {
            return;
        }
        treeViewHolderTypes.put(viewType, viewHolderClass);
    }
}
