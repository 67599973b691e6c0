/*
 * Draws the middle level of the selection tree: a row for one device (EqupInfo) under a Group row,
 * with its channels as ChannelParent children. A device with no channels is chosen as a whole
 * through the item helper factory (isChooseDevice, chooseAction), while a device with channels
 * takes its chosen flag from them via checkChoose. chooseItem is the user's entry point,
 * chooseStatusToDown is driven from the group, and chooseStatusToUp carries a change on toward the
 * group. Binding sets the status, type and cloud icons, opens a details screen picked by device
 * kind in normal mode, and turns row taps into choosing in selection mode.
 */
package com.xc.hdscreen.widget.treerecycle.modle;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gzch.lsplat.work.mode.ChannelInfoEntity;
import com.gzch.lsplat.work.mode.DirectInfo;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.Group;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.DirectAddDeviceActivity;
import com.xc.hdscreen.ui.activity.FavoritesDetailActivity;
import com.xc.hdscreen.ui.activity.IpcDeviceDetailActivity;
import com.xc.hdscreen.ui.activity.NvrDeviceDetailActivity;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.treerecycle.item.TreeItem;
import com.xc.hdscreen.widget.treerecycle.item.TreeItemGroup;
import com.xc.hdscreen.widget.treerecycle.item.ViewHolder;

import java.util.List;

public class EquipGroupParent extends TreeItemGroup<EqupInfo> {

    //选中按钮
    private ImageView chooseImg;

    private ImageView deviceIcon;
    private ImageView deviceStatus;//设备在线状态

    //设备VIP状态
    private ImageView deviceVipImg;

    /**
     * Details button, visible only outside selection mode.
     */
    private FrameLayout deviceInfo;/*单独的设备信息*/
    private RelativeLayout deviceLayout;

    @Override
    protected int initLayoutId() {
        return R.layout.item_two;
    }

    /**
     * A device with no channels is chosen when the factory's isChooseDevice says so; a device with
     * channels defers to the base implementation.
     */
    @Override
    public boolean isChoose() {
        if(getChildCount() == 0){
            EqupInfo data = getData();
            if(data != null){
                return getItemHelperFactory().isChooseDevice(data);
            }else{
                return false;
            }
        }
        return super.isChoose();
    }

    /**
     * The expansion key joins the parent group id and the device id, so group "5" with device "A1"
     * gives "5A1", and the same device under two groups expands separately. With no parent group
     * the key is just the device id.
     */
    @Override
    public boolean isExpand() {
        if(getItemHelperFactory() != null) {
            EqupInfo data = getData();
            if (data != null) {
                TreeItemGroup parentItem1 = getParentItem();
                String groupId = "";
                if(parentItem1 != null){
                    Group parentItem = (Group) parentItem1.getData();
                    if(parentItem != null){
                        groupId = parentItem.getGroupId();
                    }
                }

                return getItemHelperFactory().isExpand(groupId + data.getEqupId());
            }
        }else{
            return false;
        }
        return false;
    }

    /**
     * With channels, true when any channel is chosen; without channels it falls back to
     * isChoose(), which is the factory's answer.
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
            return false;
        }else{
            return isChoose();
        }
    }

    /**
     * Runs only in selection mode. A device with no channels is reported with chooseAction(data,
     * true) and its flag is re-read from the factory. A device with channels flips its flag,
     * pushes the new state to every channel and re-reads the flag from them. In both cases the
     * result is pushed up to the group and the list is refreshed.
     */
    @Override
    public void chooseItem() {
        if(getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()) {
            EqupInfo data = getData();
            if(getChildCount() == 0){
                getItemHelperFactory().chooseAction(data, true);
                setChoose(checkChoose());
            }else{
                setChoose(!isChoose());
                chooseStatusToDown(isChoose());
                setChoose(checkChoose());
            }
            chooseStatusToUp(isChoose());
            if(isChoose()) {
                onExpandChoose();
            }
            if(getItemManager() != null){
                getItemManager().notifyDataChanged();
            }
        }
    }

    /**
     * When clearing while a channel is still chosen, the device keeps its state and only forwards
     * the cleared value to its parent. Otherwise a device with no channels whose state differs is
     * reported with chooseAction(item, false), the flag is recomputed, and the value passed in is
     * forwarded upward.
     */
    @Override
    public void chooseStatusToUp(boolean isChoose) {
        if(!isChoose) {
            List<TreeItem> childList = getChilds();
            if (childList != null) {
                for (TreeItem item : childList) {
                    if (item != null && item.isChoose()) {
                        TreeItemGroup parentItem = getParentItem();
                        if (parentItem != null) {
                            parentItem.chooseStatusToUp(isChoose);
                        }
                        return;
                    }
                }
            }
        }

        if(isChoose() != isChoose && getChildCount() == 0 && getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()) {
            EqupInfo item = getData();
            getItemHelperFactory().chooseAction(item,false);
        }
        setChoose(checkChoose());
        TreeItemGroup parentItem = getParentItem();
        if(parentItem != null){
            parentItem.chooseStatusToUp(isChoose);
        }
    }

    /**
     * From the group: a device with no channels that already matches returns without changing
     * anything, and one that differs is reported with chooseAction(item, false) in selection mode.
     * A device with channels passes the state to each channel. The flag is then recomputed from
     * the result.
     */
    @Override
    public void chooseStatusToDown(boolean isChoose) {
        if(getChildCount() == 0){
            if(isChoose != isChoose()) {
                if(getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()){
                    EqupInfo item = getData();
                    getItemHelperFactory().chooseAction(item,false);
                }
            }else{
                return;
            }
        }else {
            List<TreeItem> childList = getChilds();
            if (childList != null) {
                for (TreeItem item : childList) {
                    if (item != null) {
                        item.chooseStatusToDown(isChoose);
                    }
                }
            }
        }
        setChoose(checkChoose());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder) {
        holder.setText(R.id.device_name,getData().getDeviceName());
        deviceInfo = (FrameLayout) holder.getView(R.id.device_info);
        deviceLayout = (RelativeLayout) holder.getView(R.id.device_layout);

        deviceIcon = holder.getImageView(R.id.device_img);
        deviceStatus = holder.getImageView(R.id.device_status);
        chooseImg = holder.getImageView(R.id.nvr_choose_img);
        deviceVipImg = holder.getImageView(R.id.device_vip_img);


        if(getData() != null && getData().isOnLine()){
            deviceStatus.setBackgroundResource(R.drawable.device_online_status);
        }else{
            deviceStatus.setBackgroundResource(R.drawable.device_offline_status);
        }

        // The fish icon needs both the IPC model string and the IPC_5 detail type; any model other
        // than IPC gets the NVR icon.
        if("IPC".equals(getData().getEquoModleStr())){
            if("IPC_5".equals(getData().getDeviceDetatilType())){
                deviceIcon.setImageResource(R.drawable.icon_fish_3x);
            }else {
                deviceIcon.setImageResource(R.drawable.icon_ipc_3x);
            }
        } else {
            deviceIcon.setImageResource(R.drawable.icon_nvr_3x);
        }

        // No cloud badge for category ids 1, -1 and -2. Otherwise the badge shows only when the
        // can-use and in-use cloud storage flags are both "1".
        if("1".equals(getData().getCateId())
                || "-1".equals(getData().getCateId())
                || "-2".equals(getData().getCateId())){
            deviceVipImg.setVisibility(View.GONE);
        } else if("1".equals(getData().getCanUseCloudStorage())){
            deviceVipImg.setVisibility(View.GONE);
            if("1".equals(getData().getUseCloudStorage())){
                deviceVipImg.setImageResource(R.drawable.vipicon3x);
                deviceVipImg.setVisibility(View.VISIBLE);
            }
        }else{
            deviceVipImg.setVisibility(View.GONE);
        }

        // Captured once at bind time for the click listener below.
        final EqupInfo data = getData();
        KLog.getInstance().e("111111 =  data  %s",data).print();
        deviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct devices open the direct add screen with type 2, the DirectInfo and the
                // connect server address, and nothing happens when no DirectInfo can be built.
                // Locally saved devices open the favorites details. All others open the IPC or NVR
                // details, depending on whether the detail type contains IPC.
                if(data.isDirect()){
                    DirectInfo directInfo = data.createDirectInfo();
                    KLog.getInstance().d("EquipGroupParent directInfo = %s , data = %s",directInfo,data).print();
                    if(directInfo == null){
                        return;
                    }
                    Intent intent = new Intent(v.getContext(), DirectAddDeviceActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("content",directInfo);
                    intent.putExtra("url",data.getDeviceConnectServer());
                    v.getContext().startActivity(intent);
                }else if(data.isLocaleSaveDevice()){
                    FavoritesDetailActivity.start(v.getContext(),data);
                }else{
                    if (data.getDeviceDetatilType().contains("IPC")) {
                        Intent intent = new Intent(v.getContext(), IpcDeviceDetailActivity.class);
                        intent.putExtra("equpInfo", data);
                        v.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(v.getContext(), NvrDeviceDetailActivity.class);
                        intent.putExtra("equpInfo", data);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
        deviceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on the press, only in selection mode and only for devices whose detail
                // type contains IPC. Online devices are toggled and offline ones get a toast.
                // Returning true consumes the gesture for those devices, while every other case
                // returns false so normal touch handling continues.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Context context = v.getContext();
                    if (chooseDevice && getData() != null) {
                        if(getData().getDeviceDetatilType().contains("IPC")) {
                            if (getData().isOnLine()) {
                                chooseItem();
                            } else {
                                ToastUtils.ToastMessage(context, context.getResources().getString(R.string.device_unline));
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Offline devices cannot be chosen from the check icon either; they get a toast instead.
        chooseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (getData() != null) {
                    if (getData().isOnLine()) {
                        chooseItem();
                    } else {
                        ToastUtils.ToastMessage(context, context.getResources().getString(R.string.device_unline));
                    }
                }
            }
        });

        // Also sets chooseDevice, which the touch listener reads when a touch happens, so the
        // listener follows the mode of the latest bind.
        if(getItemHelperFactory() == null || !getItemHelperFactory().isNeedChoose()){
            deviceInfo.setVisibility(View.VISIBLE);
            chooseImg.setVisibility(View.GONE);
            chooseDevice = false;
        }else{
            deviceInfo.setVisibility(View.GONE);
            chooseImg.setVisibility(View.VISIBLE);
            chooseDevice = true;
        }
        if (isChoose()) {
            chooseImg.setImageResource(R.drawable.icon_checked_3x);
        } else {
            chooseImg.setImageResource(R.drawable.icon_uncheck_3x);
        }

        // Direct devices show their local IP and port, separated by two spaces, in place of the
        // type name and hide the online dot; locally saved devices hide the dot as well.
        if(getData().isDirect()){
            holder.setText(R.id.device_type,getData().getLocaleDeviceIp() + "  " + getData().getPort());
            deviceStatus.setVisibility(View.GONE);
        }else{
            holder.setText(R.id.device_type, getData().getDeviceDetatilTypeName());
            if(getData().isLocaleSaveDevice()){
                deviceStatus.setVisibility(View.GONE);
            }else{
                deviceStatus.setVisibility(View.VISIBLE);
            }
        }

        // A locally saved device that is not an IPC never shows the details button, whatever the
        // mode set above.
        if(!data.isIPC() && data.isLocaleSaveDevice()){
            deviceInfo.setVisibility(View.GONE);
        }
    }

    /**
     * True while selection mode is on, as set during binding.
     */
    private boolean chooseDevice = false;//是否进行多选配置

    /**
     * Wraps each channel as a ChannelParent with this device as its parent; with no channel list
     * or no factory the method returns null.
     */
    @Override
    protected List<TreeItem> initChildList(EqupInfo data) {
        List<ChannelInfoEntity> channelList =data.getInfoEntitys();

        if(channelList != null && getItemHelperFactory() != null){
            return getItemHelperFactory().createTreeItemList(channelList,ChannelParent.class,this);
        }

        return null;
    }
}
