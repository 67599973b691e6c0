/*
 * Holds the UI state that TreeItems share: the expanded uids, the chosen EqupInfo devices (capped
 * by chooseMax), and the devices already playing, which cannot be chosen. chooseAction toggles a
 * device in or out of the chosen list, but only when needChoose is set. It uses isChoose to find
 * an existing entry and checks playingList before adding. createTreeItemList builds items by
 * reflection and gives each one this factory. The getChildItemsWithType overloads flatten groups
 * into one display list according to a TreeRecyclerType.
 */
package com.xc.hdscreen.widget.treerecycle.factory;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.Group;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.xc.hdscreen.R;
import com.xc.hdscreen.widget.treerecycle.item.TreeItem;
import com.xc.hdscreen.widget.treerecycle.item.TreeItemGroup;
import com.xc.hdscreen.widget.treerecycle.item.TreeRecyclerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemHelperFactory  {
    /**
     * Used as a set of uids: only the keys matter, and every stored value is an empty string.
     */
    private Map<String, String> expandList = new HashMap<>();
    private List<EqupInfo> chooseList = new ArrayList<>();
    /**
     * setPlayingList can replace this list with null, so chooseAction checks for null before
     * scanning it.
     */
    private List<EqupInfo> playingList = new ArrayList<>();
    /**
     * With Integer.MAX_VALUE there is no real cap until setChooseMax is called.
     */
    private int chooseMax = Integer.MAX_VALUE;
    private boolean needChoose = false, needEditor = false;

    public ItemHelperFactory() {
    }
    public boolean isNeedChoose() {
        return needChoose;
    }

    public void setNeedChoose(boolean needChoose) {
        this.needChoose = needChoose;
    }

    public boolean isNeedEditor() {
        return needEditor;
    }

    public void setNeedEditor(boolean needEditor) {
        this.needEditor = needEditor;
    }

    public void setPlayingList(List<EqupInfo> playingList){
        this.playingList = playingList;
    }

    public void expand(String uid) {
        if(!isExpand(uid)) {
            expandList.put(uid, "");
        }
    }

    public void collapse(String uid){
        if(isExpand(uid)){
            expandList.remove(uid);
        }
    }

    public boolean isExpand(String uid){
        // A null uid always reads as not expanded.
        if (uid == null) return false;
        return expandList.containsKey(uid);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the selection state
     * directly.
     */
    public List<EqupInfo> getChooseList() {
        return chooseList;
    }

    public void setChooseMax(int chooseMax) {
        this.chooseMax = chooseMax;
    }

    /**
     * Acts on the isChoose result: -1 adds the device, an index removes that entry, and -2 (a
     * same-id entry whose local-save flag differs) changes nothing. Offline devices are never
     * added.
     */
    public void chooseAction(EqupInfo itemInfo, boolean showToast){
        if (itemInfo == null) return;
        if(isNeedChoose()){
            int choose = isChoose(itemInfo);
            if(choose == -1){
                if(itemInfo.isOnLine()) {
                    if(playingList!=null){
                        for (EqupInfo temp:playingList
                                ) {
                            // A playing entry blocks the choice when its equp id and mode match.
                            // For a direct IPC entry, its connect server must also match.
                            if(temp.getEqupId().equals(itemInfo.getEqupId())
                                    && temp.getMode()==itemInfo.getMode()){
                                if(temp.isDirect() && temp.isIPC()){
                                    if(temp.getDeviceConnectServer() != null && temp.getDeviceConnectServer().equals(itemInfo.getDeviceConnectServer())){
                                        if (showToast) Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.device_isplay, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                else {
                                    if (showToast) Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.device_isplay, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }
                    // The cap is checked before adding. For example, with chooseMax 4 and 4
                    // devices already chosen, nothing is added and only the add_vr_is toast
                    // appears.
                    if(chooseList.size() < chooseMax){
                        chooseList.add(itemInfo);
                    } else{
                        if (showToast) Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.add_vr_is, Toast.LENGTH_SHORT).show();
                    }
                }

            } else if(choose != -2){
                // Bounds check before removing, because the index came from an earlier scan.
                if(choose >= 0 && choose < chooseList.size()){
                    chooseList.remove(choose);
                }
            }
        }
    }
    /**
     * Returns the position of the first matching entry, -1 when there is none, or -2 when the equp
     * id and absMode match but exactly one of the two is a local-save device. For example, with
     * the chosen list [{id "x", absMode 1, local false}], an item {id "x", absMode 1, local true}
     * gives -2. A null list is replaced with an empty one and reported as -1.
     */
    public int isChoose(EqupInfo itemInfo){
        if (itemInfo == null) return -1;
        if(chooseList == null){
            chooseList = new ArrayList<>();
            return -1;
        }
        int i = 0;
        for (EqupInfo equpInfo:chooseList) {
            if(equpInfo != null){
                // A chosen direct IPC entry matches on connect server alone, whatever its id or
                // mode.
                if(equpInfo.isDirect() && equpInfo.isIPC()){
                    if(equpInfo.getDeviceConnectServer() != null && equpInfo.getDeviceConnectServer().equals(itemInfo.getDeviceConnectServer())){
                        return i;
                    }
                }else {
                    if(itemInfo.getEqupId() != null &&itemInfo.getAbsMode() == equpInfo.getAbsMode() && itemInfo.getEqupId().equals(equpInfo.getEqupId())){
                        if(itemInfo.isLocaleSaveDevice()){
                            if(equpInfo.isLocaleSaveDevice()){
                                return i;
                            }
                            return -2;
                        }
                        else if(!equpInfo.isLocaleSaveDevice()){
                            return i;
                        }
                        else {
                            return -2;
                        }
                    }
                }
            }
            // The counter also advances past null entries, so the returned index stays equal to
            // the real position that chooseAction removes.
            i++;
        }
        return -1;
    }
    /**
     * Uses the same matching rules as isChoose but returns a boolean. A local-save mismatch does
     * not stop the scan here: a later entry can still match, whereas isChoose stops and returns
     * -2.
     */
    public boolean isChooseDevice(EqupInfo itemInfo){
        if (itemInfo == null) return false;
        if(chooseList == null){
            chooseList = new ArrayList<>();
            return false;
        }
        for (EqupInfo equpInfo:chooseList) {
            if(equpInfo != null){
                if(equpInfo.isDirect() && equpInfo.isIPC()){
                    if(equpInfo.getDeviceConnectServer() != null && equpInfo.getDeviceConnectServer().equals(itemInfo.getDeviceConnectServer())){
                        return true;
                    }
                }else {
                    if(itemInfo.getEqupId()!=null&&itemInfo.getAbsMode() == equpInfo.getAbsMode() && itemInfo.getEqupId().equals(equpInfo.getEqupId())){
                        if(itemInfo.isLocaleSaveDevice()){
                            if(equpInfo.isLocaleSaveDevice()){
                                return true;
                            }
                        }
                        else if(!equpInfo.isLocaleSaveDevice()){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    public void editorAction(final Group group){

    }


    /**
     * Returns null for a null array. Otherwise, each element gets a new typeClazz instance from
     * its no-argument constructor, then receives this factory, the element as data, and the parent
     * group, in that order. A null typeClazz yields an empty list. An element whose creation
     * throws is logged and skipped while the rest continue.
     */
    public List<TreeItem> createTreeItemList(List array, Class<? extends TreeItem> typeClazz, TreeItemGroup treeItemGroup){
        if (array == null) return null;
        int size = array.size();
        ArrayList<TreeItem> items = new ArrayList<>();
        TreeItem item;
        for (int i=0; i<size; i++){
            try {
                Object data = array.get(i);
                if(typeClazz != null){
                    item = typeClazz.newInstance();
                    item.setItemHelperFactory(this);
                    item.setData(data);
                    item.setParentItem(treeItemGroup);
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Adds each direct child, then, if it is a group, its descendants chosen by type: SHOW_ALL
     * adds all of them, SHOW_CHOOSE only those of chosen groups, and SHOW_EXPAND those of expanded
     * groups through getExpandChilds. Any other type lists direct children only. Only the direct
     * children get this factory set here.
     */
    @NonNull
    public ArrayList<TreeItem> getChildItemsWithType(TreeItemGroup parentItem,
                                                     TreeRecyclerType treeRecyclerType) {
        ArrayList<TreeItem> items = new ArrayList<>();
        List<TreeItem> childs = parentItem.getChilds();
        // Iterates getChildCount() entries, so childs must hold at least that many items. A null
        // parentItem throws.
        int childCount = parentItem.getChildCount();
        List<TreeItem> temp = null;
        TreeItemGroup group = null;
        TreeItem child = null;
        for (int i = 0; i < childCount; i++) {
            child = childs.get(i);
            child.setItemHelperFactory(this);
            items.add(child);
            if(child instanceof TreeItemGroup){
                // Resetting temp for each group keeps one group's descendants from being appended
                // again under the next group.
                temp = null;
                switch (treeRecyclerType) {
                    case SHOW_ALL:
                        //过滤到所有
                        group = (TreeItemGroup) child;
                        temp = group.getAllChilds();
                        break;
                    case SHOW_CHOOSE:
                        //获取选中
                        group = (TreeItemGroup) child;
                        if(group.isChoose()) {
                            temp = group.getAllChilds();
                        }
                        break;
                    case SHOW_EXPAND:
                        //获取打开的
                        group = (TreeItemGroup) child;
                        if(group.isExpand()) {
                            temp = group.getExpandChilds(TreeRecyclerType.SHOW_EXPAND);
                        }
                        break;
                    default:
                        break;
                }
                if(temp != null && temp.size() > 0){
                    items.addAll(temp);
                    temp = null;
                }
            }
        }
        return items;
    }

    /**
     * For each expanded group in the list, its flattened children from the group overload follow
     * right after it, using the same type. A collapsed group contributes only itself.
     */
    @NonNull
    public ArrayList<TreeItem> getChildItemsWithType(List<TreeItem> childs,
                                                     TreeRecyclerType treeRecyclerType) {
        ArrayList<TreeItem> items = new ArrayList<>();
        TreeItem child = null;
        int childCount = childs.size();
        List<TreeItem> temp = null;
        TreeItemGroup group;
        for (int i = 0; i < childCount; i++) {
            child = childs.get(i);
            child.setItemHelperFactory(this);
            items.add(child);
            if(child instanceof TreeItemGroup){
                group = (TreeItemGroup) child;
                if(group.isExpand()) {
                    temp = getChildItemsWithType(group, treeRecyclerType);
                }
                if(temp != null && !temp.isEmpty()){
                    items.addAll(temp);
                    // Clearing temp after appending means a collapsed group that follows an
                    // expanded one adds no leftover items.
                    temp = null;
                }
            }
        }
        return items;
    }
}
