package com.xc.hdscreen.widget.treerecycle.item;

import com.xc.hdscreen.widget.treerecycle.factory.ItemHelperFactory;

/**
 * One row of the tree list. Subclasses give the row layout, bind it and decide how choosing
 * spreads up and down the tree; they are built with the no-arg constructor.
 */
public abstract class TreeItem<D> {

    protected D data;
    private TreeItemGroup parentItem;
    private ItemHelperFactory itemHelperFactory;
    private ItemManager itemManager;
    private boolean choose;

    public TreeItem() {
    }

    /** Layout of the row. */
    protected abstract int initLayoutId();

    public int getLayoutId() {
        return initLayoutId();
    }

    public abstract void onBindViewHolder(ViewHolder holder);

    /** The user toggled this row. */
    public abstract void chooseItem();

    /** A child changed: bring this row's state in line and pass it on to the parent. */
    public abstract void chooseStatusToUp(boolean isChoose);

    /** The parent changed: take the state and pass it on to the children. */
    public abstract void chooseStatusToDown(boolean isChoose);

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public TreeItemGroup getParentItem() {
        return parentItem;
    }

    public void setParentItem(TreeItemGroup parentItem) {
        this.parentItem = parentItem;
    }

    public ItemHelperFactory getItemHelperFactory() {
        return itemHelperFactory;
    }

    public void setItemHelperFactory(ItemHelperFactory itemHelperFactory) {
        this.itemHelperFactory = itemHelperFactory;
    }

    /** The manager set on this item, else the one of the nearest parent that has one. */
    public ItemManager getItemManager() {
        if (itemManager == null && parentItem != null) {
            return parentItem.getItemManager();
        }
        return itemManager;
    }

    public void setItemManager(ItemManager itemManager) {
        this.itemManager = itemManager;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
