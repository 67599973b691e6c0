/*
 * Draws the top level of the selection tree: one row per Group, whose children are
 * EquipGroupParent items built from the group's device list. Its chosen flag follows its children.
 * After a state is pushed down to every device, the flag is recomputed from whether any child
 * ended up chosen. A child's upward report can set the flag, but clears it only once no child is
 * still chosen. Binding shows either a plain separator for line entries or the group name, online
 * count, expand arrow and the check, edit and delete controls, with edit and delete posted as
 * EventBus events that carry the group.
 */
package com.xc.hdscreen.widget.treerecycle.modle;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.Group;
import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.EventClientRequestManager;
import com.xc.hdscreen.widget.treerecycle.item.TreeItem;
import com.xc.hdscreen.widget.treerecycle.item.TreeItemGroup;
import com.xc.hdscreen.widget.treerecycle.item.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceGroupParent extends TreeItemGroup<Group> {

    /**
     * Separator shown in place of the group view for line entries.
     */
    private LinearLayout lineCenter;
    private ImageView leftIcon;
    //设备数量
    private TextView groupNum;

    //选中按钮
    private ImageView chooseImg;
    private ImageView delImg,editorImg;
    @Override
    protected int initLayoutId() {
        return R.layout.item_one;
    }

    /**
     * Expansion is reported only for a group with at least one child, and the factory keys it by
     * group id.
     */
    @Override
    public boolean isExpand() {
        if(getItemHelperFactory() != null) {
            Group data = getData();
            if (data != null) {
                List<TreeItem> childList = getChilds();
                if (childList != null && childList.size() != 0) {
                    return getItemHelperFactory().isExpand(data.getGroupId());
                }
            }
        }
        return false;
    }

    /**
     * True when any child is chosen; a group with no children is never chosen.
     */
    private boolean checkChoose(){
        if(getChildCount() > 0){
            List<TreeItem> childList = getChilds();
            if(childList != null){
                for(TreeItem item : childList){
                    if(item != null && item.isChoose()){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Works only for a group with children. The flag is flipped and pushed to all devices, then
     * replaced by checkChoose(), so the row is checked only if some child actually took the
     * choice. onExpandChoose runs only when the group ends up chosen.
     */
    @Override
    public void chooseItem() {
        if(getChildCount() > 0){
            setChoose(!isChoose());
            chooseStatusToDown(isChoose());
            setChoose(checkChoose());
            if(isChoose()) {
                onExpandChoose();
            }
            if(getItemManager() != null){
                getItemManager().notifyDataChanged();
            }
        }
    }

    /**
     * A child reporting chosen sets the group directly. A child reporting cleared leaves the group
     * chosen while any sibling is still chosen. The call stops here and is not forwarded further
     * up.
     */
    @Override
    public void chooseStatusToUp(boolean isChoose) {
        if(isChoose() == isChoose){
            return;
        }

        if(!isChoose){
            for(TreeItem item : getChilds()){
                if(item != null && item.isChoose()){
                    return;
                }
            }
        }
        setChoose(isChoose);
    }

    @Override
    public void chooseStatusToDown(boolean isChoose) {
        if(getChildCount() > 0){
            List<TreeItem> childList = getChilds();
            if(childList != null){
                for(TreeItem item : childList){
                    if(item != null){
                        item.chooseStatusToDown(isChoose);
                    }
                }
                setChoose(checkChoose());
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        holder.setText(R.id.one_content,data.getGroupName());

        leftIcon = holder.getImageView(R.id.icon_left);
        groupNum = (TextView)holder.getView(R.id.group_num);
        lineCenter = (LinearLayout)holder.getView(R.id.line_center);
        chooseImg = holder.getImageView(R.id.nvr_choose_img);
        delImg = holder.getImageView(R.id.del);
        editorImg = holder.getImageView(R.id.edit);

        // Line entries show only the separator and skip everything below, so no count, icons or
        // click listeners are bound for them.
        if(data.isLine()){
            holder.getView(R.id.group_view).setVisibility(View.GONE);
            lineCenter.setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.group_view).setVisibility(View.VISIBLE);
            lineCenter.setVisibility(View.GONE);
            List<EqupInfo> devices = data.getDevices();
            if(devices != null && devices.size() > 0){
                // Counts online devices for the badge: three devices with two online shows "2/3",
                // and a missing or empty list shows "0/0".
                int onlineCount = 0;
                for(EqupInfo info : devices){
                    if(info != null && info.isOnLine()){
                        onlineCount++;
                    }
                }
                groupNum.setText(onlineCount + "/" + devices.size());
            }else{
                groupNum.setText("0/0");
            }

            if(isExpand()){
                leftIcon.setBackgroundResource(R.drawable.icon_play2_3x);
            }else{
                leftIcon.setBackgroundResource(R.drawable.icon_play1_3x);
            }

            if(getItemHelperFactory() == null || !getItemHelperFactory().isNeedChoose()){
                chooseImg.setVisibility(View.GONE);
            }else{
                chooseImg.setVisibility(View.VISIBLE);
            }

            if(getItemHelperFactory() == null || !getItemHelperFactory().isNeedEditor()){
                delImg.setVisibility(View.GONE);
                editorImg.setVisibility(View.GONE);
            }else{
                String groupId = data.getGroupId();
                // Edit and delete stay hidden for an empty id and for the ids -1, 0, 1 and -2,
                // even in editor mode.
                if(TextUtils.isEmpty(groupId) || "-1".equals(groupId) || "0".equals(groupId) || "1".equals(groupId) || "-2".equals(groupId)){
                    delImg.setVisibility(View.GONE);
                    editorImg.setVisibility(View.GONE);
                }else {
                    delImg.setVisibility(View.VISIBLE);
                    editorImg.setVisibility(View.VISIBLE);
                }
            }

            if(isChoose()){
                chooseImg.setImageResource(R.drawable.icon_checked_3x);
            }else{
                chooseImg.setImageResource(R.drawable.icon_uncheck_3x);
            }

            chooseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseItem();
                }
            });

            editorImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑分组
                    EventBus.getDefault().post(new EventClientRequestManager("group_modify",data));
                }
            });

            delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除分组
                    EventBus.getDefault().post(new EventClientRequestManager("group_delete",data));
                }
            });
        }
    }

    /**
     * Wraps each device as an EquipGroupParent with this group as its parent; with no device list
     * or no factory the method returns null.
     */
    @Override
    protected List<TreeItem> initChildList(Group data) {
        List<EqupInfo> devices = data.getDevices();

        if(devices != null && getItemHelperFactory() != null){
            return getItemHelperFactory().createTreeItemList(devices,EquipGroupParent.class,this);
        }

        return null;
    }
}
