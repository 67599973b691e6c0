package com.xc.hdscreen.widget.treerecycle.item;

import java.util.ArrayList;
import java.util.List;

/**
 * A row with child rows. The children are built from the data when it is set.
 */
public abstract class TreeItemGroup<D> extends TreeItem<D> {

    private List<TreeItem> childs = new ArrayList<>();

    public TreeItemGroup() {
    }

    /** Builds the child rows of the data; null means no children. */
    protected abstract List<TreeItem> initChildList(D data);

    public abstract boolean isExpand();

    @Override
    public void setData(D data) {
        super.setData(data);
        List<TreeItem> list = initChildList(data);
        childs = list != null ? list : new ArrayList<TreeItem>();
    }

    public List<TreeItem> getChilds() {
        return childs;
    }

    public int getChildCount() {
        return childs.size();
    }

    /** Every descendant, each child followed by its own descendants. */
    public List<TreeItem> getAllChilds() {
        List<TreeItem> items = new ArrayList<>();
        for (TreeItem child : childs) {
            items.add(child);
            if (child instanceof TreeItemGroup) {
                items.addAll(((TreeItemGroup) child).getAllChilds());
            }
        }
        return items;
    }

    /** The children, each followed by what the given mode shows of it. */
    public List<TreeItem> getExpandChilds(TreeRecyclerType treeRecyclerType) {
        if (getItemHelperFactory() == null) {
            return new ArrayList<>(childs);
        }
        return getItemHelperFactory().getChildItemsWithType(this, treeRecyclerType);
    }

    /** A chosen group opens, so its chosen children are seen. */
    public void onExpandChoose() {
        ItemManager manager = getItemManager();
        if (manager != null && getChildCount() > 0) {
            manager.setExpand(this, true);
        }
    }
}
