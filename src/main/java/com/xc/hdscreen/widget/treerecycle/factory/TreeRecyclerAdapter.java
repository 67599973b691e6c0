package com.xc.hdscreen.widget.treerecycle.factory;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.Group;
import com.xc.hdscreen.helper.SimpleItemTouchCallback;
import com.xc.hdscreen.widget.treerecycle.item.ItemManager;
import com.xc.hdscreen.widget.treerecycle.item.TreeItem;
import com.xc.hdscreen.widget.treerecycle.item.TreeItemGroup;
import com.xc.hdscreen.widget.treerecycle.item.TreeRecyclerType;
import com.xc.hdscreen.widget.treerecycle.item.ViewHolder;
import com.xc.hdscreen.widget.treerecycle.modle.ChannelParent;
import com.xc.hdscreen.widget.treerecycle.modle.DeviceGroupParent;
import com.xc.hdscreen.widget.treerecycle.modle.EquipGroupParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device tree list: groups, their devices and the devices' channels. Expanded groups show their
 * children; a tap on a group row opens or closes it. Choose/editor state lives in one
 * ItemHelperFactory. Rows of one kind can be dragged; the end of a drag is reported to the
 * move listener.
 */
public class TreeRecyclerAdapter extends BaseRecyclerAdapter<TreeItem>
        implements SimpleItemTouchCallback.OnItemTouchCallbackListener {

    /** View types, also the sort kind handed to the move listener. */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_DEVICE = 1;
    public static final int TYPE_CHANNEL = 2;

    static {
        ItemConfig.addTreeHolderType(TYPE_GROUP, DeviceGroupParent.class);
        ItemConfig.addTreeHolderType(TYPE_DEVICE, EquipGroupParent.class);
        ItemConfig.addTreeHolderType(TYPE_CHANNEL, ChannelParent.class);
    }

    private final ItemHelperFactory itemHelperFactory = new ItemHelperFactory();
    /** top rows of the tree */
    private List<TreeItem> rootItems = new ArrayList<>();
    /** rows as shown */
    private List<TreeItem> showItems = new ArrayList<>();
    /** set by a move, so a drag without one reports nothing */
    private boolean moved = false;

    private final ItemManager itemManager = new ItemManager() {
        @Override
        public TreeItem getItem(int position) {
            return getData(position);
        }

        @Override
        public void notifyDataChanged() {
            showItems = flatten(rootItems);
            notifyDataSetChanged();
        }

        @Override
        public void setExpand(TreeItemGroup item, boolean expand) {
            String key = expandKey(item);
            if (expand) {
                itemHelperFactory.expand(key);
            } else {
                itemHelperFactory.collapse(key);
            }
        }
    };

    public TreeRecyclerAdapter() {
    }

    /** Shows a group tree. */
    public void updateData(List<Group> groups) {
        setRootItems(itemHelperFactory.createTreeItemList(groups, DeviceGroupParent.class, null));
    }

    /** Shows devices without groups. */
    public void updateData2(List<EqupInfo> devices) {
        setRootItems(itemHelperFactory.createTreeItemList(devices, EquipGroupParent.class, null));
    }

    private void setRootItems(List<TreeItem> items) {
        final List<TreeItem> roots = items != null ? items : new ArrayList<TreeItem>();
        for (TreeItem item : roots) {
            item.setItemManager(itemManager);
        }
        final List<TreeItem> shown = flatten(roots);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rootItems = roots;
            showItems = shown;
            notifyDataSetChanged();
            return;
        }
        // Callers on a worker thread post the refresh themselves; the list the RecyclerView reads
        // changes on the main thread ahead of it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rootItems = roots;
                showItems = shown;
            }
        });
    }

    private List<TreeItem> flatten(List<TreeItem> roots) {
        return itemHelperFactory.getChildItemsWithType(roots, TreeRecyclerType.SHOW_EXPAND);
    }

    public void clear() {
        rootItems = new ArrayList<>();
        showItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public void setNeedChoose(boolean needChoose) {
        itemHelperFactory.setNeedChoose(needChoose);
        notifyDataSetChanged();
    }

    public void setNeedEditor(boolean needEditor) {
        itemHelperFactory.setNeedEditor(needEditor);
        notifyDataSetChanged();
    }

    public void setChooseMax(int chooseMax) {
        itemHelperFactory.setChooseMax(chooseMax);
    }

    public void setPlayingList(List<EqupInfo> playingList) {
        itemHelperFactory.setPlayingList(playingList);
    }

    public List<EqupInfo> getChooseList() {
        return itemHelperFactory.getChooseList();
    }

    /**
     * Key under which the factory keeps a group open: the group id; for a device, its parent
     * group's id followed by the device id (as EquipGroupParent.isExpand reads it).
     */
    private static String expandKey(TreeItemGroup item) {
        Object data = item.getData();
        if (data instanceof Group) {
            return ((Group) data).getGroupId();
        }
        if (data instanceof EqupInfo) {
            String groupId = "";
            TreeItemGroup parent = item.getParentItem();
            if (parent != null && parent.getData() instanceof Group) {
                groupId = ((Group) parent.getData()).getGroupId();
            }
            return groupId + ((EqupInfo) data).getEqupId();
        }
        return null;
    }

    @Override
    public TreeItem getData(int position) {
        if (position < 0 || position >= showItems.size()) {
            return null;
        }
        return showItems.get(position);
    }

    @Override
    public int getItemCount() {
        return showItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        TreeItem item = showItems.get(position);
        for (int type = TYPE_GROUP; type <= TYPE_CHANNEL; type++) {
            if (ItemConfig.getTreeViewHolderType(type) == item.getClass()) {
                return type;
            }
        }
        return TYPE_GROUP;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId;
        try {
            layoutId = ItemConfig.getTreeViewHolderType(viewType).newInstance().getLayoutId();
        } catch (Exception e) {
            throw new IllegalStateException("no tree item for view type " + viewType, e);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, TreeItem item, int position) {
        item.onBindViewHolder(holder);
    }

    @Override
    protected void onItemClick(ViewHolder holder, int position) {
        TreeItem item = getData(position);
        if (item instanceof TreeItemGroup && ((TreeItemGroup) item).getChildCount() > 0) {
            TreeItemGroup group = (TreeItemGroup) item;
            itemManager.setExpand(group, !group.isExpand());
            itemManager.notifyDataChanged();
        }
    }

    /** Every row spans the whole width of a grid. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return gridLayoutManager.getSpanCount();
                }
            });
        }
    }

    @Override
    public void onSwiped(int adapterPosition) {
    }

    @Override
    public void onMove(int srcPosition, int targetPosition) {
        if (srcPosition < 0 || targetPosition < 0
                || srcPosition >= showItems.size() || targetPosition >= showItems.size()) {
            return;
        }
        Collections.swap(showItems, srcPosition, targetPosition);
        notifyItemMoved(srcPosition, targetPosition);
        moved = true;
    }

    /**
     * After the last move the dragged row sits at targetPosition and the row it displaced at
     * fromPosition: the dragged row (toItem) takes the displaced row's place (fromItem). The
     * position handed on is where the dragged row ended.
     */
    @Override
    public void complete(int fromPosition, int targetPosition) {
        if (!moved) {
            return;
        }
        moved = false;
        TreeItem fromItem = getData(fromPosition);
        TreeItem toItem = getData(targetPosition);
        if (onItemMoveListener != null && fromItem != null && toItem != null) {
            onItemMoveListener.onMoveChange(fromItem, targetPosition, toItem, getItemViewType(targetPosition));
        }
    }
}
