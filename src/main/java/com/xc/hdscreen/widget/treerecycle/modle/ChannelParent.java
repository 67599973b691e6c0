/*
 * Shows one channel row under a device in the selection tree, using the parent item's EqupInfo as
 * the device and its own ChannelInfoEntity as the channel. The chosen state is not kept here but
 * read back from the item helper factory, by passing a clone of the parent device whose mode holds
 * this channel number. chooseItem toggles the channel, reports it with chooseAction(clone, true)
 * and pushes the state up to the parent. chooseStatusToDown is how a parent sets this channel, and
 * it reports with chooseAction(clone, false).
 */
package com.xc.hdscreen.widget.treerecycle.modle;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gzch.lsplat.work.mode.ChannelInfoEntity;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.FavoritesDetailActivity;
import com.xc.hdscreen.widget.treerecycle.item.TreeItem;
import com.xc.hdscreen.widget.treerecycle.item.TreeItemGroup;
import com.xc.hdscreen.widget.treerecycle.item.ViewHolder;

public class ChannelParent extends TreeItem<ChannelInfoEntity> {

    //选中按钮
    private ImageView chooseImg;
    /**
     * Row container; its click listener drives selection.
     */
    private RelativeLayout channelLay;
    /**
     * Details button, shown only for a locally saved parent device and hidden again whenever
     * selection mode is on.
     */
    private View device_info;

    /**
     * Extra label, shown only when the channel name is just the channel number.
     */
    private TextView tongdao;

    @Override
    protected int initLayoutId() {
        return R.layout.item_three;
    }

    /**
     * Asks the factory using a clone of the parent device whose mode is this channel number, and
     * counts a non-negative isChoose(clone) result as chosen. A missing parent, device, channel or
     * factory, or an exception while cloning, gives false.
     */
    @Override
    public boolean isChoose() {
        TreeItemGroup parentItem = getParentItem();
        if(parentItem != null){
            EqupInfo info = (EqupInfo) parentItem.getData();
            if(info != null){
                ChannelInfoEntity entity = getData();
                if(entity != null){
                    try {
                        EqupInfo clone = info.clone();
                        if(clone != null){
                            clone.setMode(entity.getChannel());
                            if(getItemHelperFactory() != null){
                                return getItemHelperFactory().isChoose(clone) >= 0;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs only in selection mode. The clone sent out carries the channel number as mode and a
     * display name. An empty channel name falls back to "CH" plus the number, so channel 3 with no
     * name is reported as "CH3". After chooseAction, the new state is pushed up so the device and
     * group rows can follow, and the list is refreshed even if the report step was skipped.
     */
    @Override
    public void chooseItem() {
        if(getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()){
            setChoose(!isChoose());
            ChannelInfoEntity channelInfo = getData();
            TreeItemGroup parentItem = getParentItem();
            if(parentItem != null){
                EqupInfo info = (EqupInfo) parentItem.getData();
                if(info != null && channelInfo != null){
                    try {
                        EqupInfo clone = info.clone();
                        if(clone != null){
                            clone.setMode(channelInfo.getChannel());
                            if(TextUtils.isEmpty(channelInfo.getChannel_name())){
                                clone.setChannelName("CH"+channelInfo.getChannel());
                            }else{
                                clone.setChannelName(channelInfo.getChannel_name());
                            }
                            getItemHelperFactory().chooseAction(clone,true);
                            chooseStatusToUp(isChoose());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if(getItemManager() != null){
                getItemManager().notifyDataChanged();
            }
        }
    }

    /**
     * Does nothing outside selection mode; otherwise it passes the state unchanged to the parent
     * device item.
     */
    @Override
    public void chooseStatusToUp(boolean isChoose) {
        if(getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()){
            TreeItemGroup parentItem = getParentItem();
            if(parentItem != null){
                parentItem.chooseStatusToUp(isChoose);
            }
        }
    }

    /**
     * Called by a parent that sets or clears all its channels. It returns early when the channel
     * already matches, so no duplicate chooseAction is sent. Unlike chooseItem it does not push
     * the state back up, because the parent is already driving the change.
     */
    @Override
    public void chooseStatusToDown(boolean isChoose) {
        if(getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()) {
            if(isChoose() == isChoose){
                return;
            }
            setChoose(isChoose);
            ChannelInfoEntity channelInfo = getData();
            TreeItemGroup parentItem = getParentItem();
            if (parentItem != null) {
                EqupInfo info = (EqupInfo) parentItem.getData();
                if (info != null && channelInfo != null) {
                    try {
                        EqupInfo clone = info.clone();
                        if (clone != null) {
                            clone.setMode(channelInfo.getChannel());
                            if (TextUtils.isEmpty(channelInfo.getChannel_name())) {
                                clone.setChannelName("CH"+channelInfo.getChannel());
                            } else {
                                clone.setChannelName(channelInfo.getChannel_name());
                            }
                            getItemHelperFactory().chooseAction(clone, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if(getItemManager() != null){
                getItemManager().notifyDataChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        KLog.getInstance().d("channel onBindViewHolder channel = %s",getData()).print();
        tongdao = (TextView)holder.getView(R.id.channel);
        chooseImg = holder.getImageView(R.id.nvr_choose_img);
        channelLay = (RelativeLayout)holder.getView(R.id.channel_layout);
        device_info = holder.getView(R.id.device_info);

        // The details button starts hidden and is shown only for a locally saved device; the
        // selection-mode check further down can hide it again.
        TreeItemGroup parentItem = getParentItem();
        device_info.setVisibility(View.GONE);
        if(parentItem != null){
            EqupInfo info = (EqupInfo) parentItem.getData();
            if(info != null && info.isLocaleSaveDevice()){
                device_info.setVisibility(View.VISIBLE);
            }
        }
        holder.setText(R.id.channel_name,getData().getChannel_name());
        if(tongdao !=null) {
            // Compares the channel number as text with the name: channel 2 named "2" shows the
            // label, channel 2 named "Door" hides it.
            if (String.valueOf(getData().getChannel()).equals(getData().getChannel_name())) {
                tongdao.setVisibility(View.VISIBLE);
            } else {
                tongdao.setVisibility(View.GONE);
            }
        }
        channelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pushes a cleared state up the parent chain before chooseItem toggles this
                // channel and pushes its new state.
                chooseStatusToUp(false);

                chooseItem();
            }
        });


        device_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreeItemGroup parentItem = getParentItem();
                if(parentItem != null){
                    EqupInfo info = (EqupInfo) parentItem.getData();
                    // The clone given to the details screen carries this channel's name and number
                    // in its channel name and mode fields.
                    if(info != null && info.isLocaleSaveDevice() && data != null){
                        EqupInfo clone = info.clone();
                        clone.setChannelName(data.getChannel_name());
                        clone.setMode(data.getChannel());
                        FavoritesDetailActivity.start(v.getContext(),clone);
                    }
                }
            }
        });

        // In selection mode the details button is hidden even for locally saved devices, which
        // overrides the visibility set above.
        if(getItemHelperFactory() == null || !getItemHelperFactory().isNeedChoose()){
            chooseImg.setVisibility(View.GONE);
        }else{
            chooseImg.setVisibility(View.VISIBLE);
            device_info.setVisibility(View.GONE);
        }

        if(isChoose()){
            chooseImg.setImageResource(R.drawable.icon_checked_3x);
        }else{
            chooseImg.setImageResource(R.drawable.icon_uncheck_3x);
        }
    }
}
