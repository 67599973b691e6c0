/*
 * Shows cloud devices as group rows with their channels as sub-rows, on top of
 * SecondaryListAdapter. setData stores a list of DataTree pairs (one device and its channel list)
 * and hands it to notifyNewData. The two bind methods and the click handlers all read that same
 * list by group and sub index, so the indexes must match the list last passed in. Group rows whose
 * model string contains "IPC" show an expiry time and a service button; other models get the NVR
 * icon with both hidden. Clicks open either a service page or a cloud video page through Action,
 * using the device id and channel taken from the list.
 */
package com.xc.hdscreen.widget.secondAryList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.CloudDeviceBean;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerAdapter - 实现二级列表适配器
 */

public class RecyclerAdapter extends SecondaryListAdapter<RecyclerAdapter.GroupItemViewHolder, RecyclerAdapter.SubItemViewHolder> {
    /**
     * Used only to start activities from the click handlers.
     */
    private Context context;
    /**
     * The position of each DataTree in this list is the group index that the bind and click
     * methods receive.
     */
    private List<DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>> dts = new ArrayList<>();

    public RecyclerAdapter(Context context) {
        this.context = context;
    }
    //初始化数据集
    public void setData(List<DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>> dts){
        // The list is kept by reference, not copied, so the click handlers made later read
        // whatever it holds when they are clicked.
        this.dts = dts;
        notifyNewData(this.dts);
    }
    //创建GroupItemViewHolder视图
    public RecyclerView.ViewHolder groupItemViewHolder(@NonNull ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_device, null);
        return new GroupItemViewHolder(inflate);
    }
    //创建SubItemViewHolder视图
    public RecyclerView.ViewHolder subItemViewHolder(@NonNull ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_device, null);
        return new SubItemViewHolder(inflate);
    }
    //根据groupItemIndex(组索引)绑定GroupItemViewHolder数据
    public void onGroupItemBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int groupItemIndex) {
        //根据Device_model设备型号区分是NVR还是IPC
        if (!dts.get(groupItemIndex).getGroupItem().getDevice_model().contains("IPC")){
            //设备型号是NVR做如下操作
            ((GroupItemViewHolder)holder).toService.setVisibility(View.INVISIBLE);
            ((GroupItemViewHolder)holder).deviceTime.setVisibility(View.INVISIBLE);
            ((GroupItemViewHolder)holder).deviceImg.setImageResource(R.drawable.icon_nvr_3x);
        }else {
            ((GroupItemViewHolder)holder).toService.setVisibility(View.VISIBLE);
            ((GroupItemViewHolder)holder).deviceTime.setVisibility(View.VISIBLE);
            ((GroupItemViewHolder)holder).deviceImg.setImageResource(R.drawable.icon_ipc_3x);
            ((GroupItemViewHolder)holder).deviceTime.setText(TimeUtils.timedate(dts.get(groupItemIndex).getGroupItem().getEnd_time()));
        }
        ((GroupItemViewHolder)holder).deviceName.setText(dts.get(groupItemIndex).getGroupItem().getDevice_name());
        ((GroupItemViewHolder)holder).toService.setOnClickListener(new View.OnClickListener() {
            // The handler keeps the index it was bound with and reads dts again when clicked, not
            // when bound.
            @Override
            public void onClick(View v) {
                EqupInfo equpInfo = new EqupInfo();
                // The device model, id and name of the group at the bound index go into the
                // EqupInfo for the service page.
                equpInfo.setDeviceDetatilType(dts.get(groupItemIndex).getGroupItem().getDevice_model());
                equpInfo.setEqupId(dts.get(groupItemIndex).getGroupItem().getDevice_id());
                equpInfo.setDeviceName(dts.get(groupItemIndex).getGroupItem().getDevice_name());
                equpInfo.setUseCloudStorage("1");
                // The last argument is 0 for the device-level button, while sub-row buttons pass
                // the channel number minus one.
                Action.startServiceActivity(context, equpInfo, 0);
            }
        });
    }
    //根据groupItemIndex(组索引)、subItemIndex(子项索引)绑定SubItemViewHolder数据
    public void onSubItemBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int groupItemIndex, final int subItemIndex) {
         ((SubItemViewHolder)holder).channelName.setText(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getChannelName());
         ((SubItemViewHolder)holder).channelImg.setImageResource(R.drawable.icon_channel_3x);
         ((SubItemViewHolder)holder).channelTime.setText(TimeUtils.timedate(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getEndTime()));
        //为item设置点击监听
        ((SubItemViewHolder)holder).channelService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击进入服务页面
                EqupInfo equpInfo = new EqupInfo();
                // Unlike the group button, no device name is set here; only model, id and the
                // storage flag are filled in.
                equpInfo.setDeviceDetatilType(dts.get(groupItemIndex).getGroupItem().getDevice_model());
                equpInfo.setEqupId(dts.get(groupItemIndex).getGroupItem().getDevice_id());
                equpInfo.setUseCloudStorage("1");
                // The channel string is turned into a zero-based index, so channel "3" becomes 2.
                // A string that is not a number makes parseInt throw NumberFormatException when
                // the button is clicked.
                Action.startServiceActivity(context, equpInfo, Integer.parseInt(dts.get(groupItemIndex).getSubItems().get(subItemIndex).getChannel())-1);
            }
        });
    }
    //如果groupItem被点击，那么它的所有SubItem的展开或闭合将会被触发
    public void onGroupItemClick(Boolean isExpand,GroupItemViewHolder holder, int position) {
        //在这里跳转页面
        if (dts.get(position).getGroupItem().getDevice_model().contains("IPC")){
            // Only models containing "IPC" open cloud video from a group click, with "-1" as the
            // channel. A click on any other model does nothing here.
            Action.startCloudVideoActivity(context,dts.get(position).getGroupItem().getDevice_id(),"-1");
        }
    }
    //如果SubItem被点击，那么它的点击事件将会被触发
    public void onSubItemClick(final SubItemViewHolder holder, final int groupPosition, final int childPosition) {
        // The raw channel string is passed as it is, unlike the service button, which turns it
        // into a zero-based number.
        Action.startCloudVideoActivity(context,dts.get(groupPosition).getGroupItem().getDevice_id(),dts.get(groupPosition).getSubItems().get(childPosition).getChannel());
    }

    //GroupItemViewHolder视图
    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout deviceItem;   //视图主布局
        ImageView deviceImg;    //设备图标
        TextView deviceName;    //设备名称
        TextView deviceTime;    //设备到期时间
        TextView toService;     //进入服务页面

        /**
         * The fields are filled once, by id, from the inflated item_cloud_device row.
         */
        public GroupItemViewHolder(@NonNull View itemView) {
            super(itemView);
            //视图实例化
            deviceItem = (LinearLayout) itemView.findViewById(R.id.device_item);
            deviceImg = (ImageView) itemView.findViewById(R.id.device_img);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            deviceTime = (TextView) itemView.findViewById(R.id.device_time);
            toService = (TextView) itemView.findViewById(R.id.to_service);
        }
    }
    //SubItemViewHolder视图
    public static class SubItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout channelItem;   //视图主布局
        ImageView channelImg;       //子通道图标
        TextView channelName;       //通道名称
        TextView channelTime;       //通道到期时间
        TextView channelService;    //进入服务页面

        public SubItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // The channel holder looks up the same ids as the group holder, so item_channel_device
            // must declare device_item, device_img, device_name, device_time and to_service.
            // Without them these fields are null and binding fails.
            channelItem = (LinearLayout) itemView.findViewById(R.id.device_item);
            channelImg = (ImageView) itemView.findViewById(R.id.device_img);
            channelName = (TextView) itemView.findViewById(R.id.device_name);
            channelTime = (TextView) itemView.findViewById(R.id.device_time);
            channelService = (TextView) itemView.findViewById(R.id.to_service);
        }
    }
}
