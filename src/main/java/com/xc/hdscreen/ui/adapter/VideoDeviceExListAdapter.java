/*
 * Backs an expandable device list. Each group row is one device from the supplied list, and
 * devices of type "NVR", "DVR", "3" or "2" also get one child row per channel, labelled IPCAMERA1,
 * IPCAMERA2 and so on. Group and child rows are built by one shared getView, where a child
 * position of -1 marks a group row. The adapter keeps the chosen device and its channel, the
 * expanded group and the long-pressed group, and each setter redraws the list. The edit and delete
 * buttons call back into the owning activity, which supplies the DAO and the reload.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.ui.plus.VideoDeviceListActivity;
import com.xc.hdscreen.ui.rtsp.EditDeviceActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoDeviceExListAdapter extends BaseExpandableListAdapter{

	private List<RtspDeviceInfo> deviceList = new ArrayList<RtspDeviceInfo>();
	private VideoDeviceListActivity mContext;
	
	private RtspDeviceInfo chooseItem;
	/**
	 * Group position whose arrow shows the down image; -1 means no group does.
	 */
	private int expanTag = -1;
	
	private String selectUrl = "";
	
	public VideoDeviceExListAdapter(VideoDeviceListActivity context ,List<RtspDeviceInfo> list){
		this.mContext=context;
		this.deviceList = list;
	} 
	
	/**
	 * Group position whose edit/delete bar is showing; -1 means none.
	 */
	private int LongPOS = -1;
	public void setLongPassPos(int pos){
		LongPOS = pos;
		this.notifyDataSetChanged();
	}
	
   /**
    * A Cpos of -1 is a group click, and it only selects devices that have no channel rows. A child
    * click always selects the group's device. It writes playChannel straight into that shared
    * RtspDeviceInfo. For example, Gpos 0 as an "NVR" with Cpos 2 sets playChannel to 2, so the row
    * labelled IPCAMERA3 is checked. For other types it is set to -1, which checks the group row
    * instead.
    */
   public void  setChooseItem(int Gpos,int Cpos){
	   System.out.println("groupItem=========set=pos==" + Gpos);
		if(Cpos==-1){
			if(getChildrenCount(Gpos)==0){
				chooseItem = deviceList.get(Gpos);
				this.notifyDataSetChanged();
			}
		}else{
				chooseItem = deviceList.get(Gpos);
				if(deviceList.get(Gpos).getDeviceType().equals("NVR") ||
						deviceList.get(Gpos).getDeviceType().equals("DVR")||deviceList.get(Gpos).getDeviceType().equals("3")||
						deviceList.get(Gpos).getDeviceType().equals("2")){
					chooseItem.playChannel=Cpos;
				}else{
					chooseItem.playChannel=-1;
				}
			this.notifyDataSetChanged();	
		}
	}
	
	/**
	 * Only groups with channel rows take part. Calling it twice with the same position clears
	 * expanTag back to -1.
	 */
	public void setExpanPosition(int position){
		if(getChildrenCount(position)>0){
			if(expanTag==position)
				expanTag = -1;
			else
				expanTag = position;
			notifyDataSetChanged();
		}
	}
	
	public RtspDeviceInfo getChooseDevice(){
		return chooseItem;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the boxed child index rather than a data object, since child rows carry no data
		// of their own.
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return getView(convertView,groupPosition,childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Sets the channel count for the four multi-channel type strings and 0 for anything else.
		// For example, a "DVR" with 8 channels gives 8 child rows, while an IPC-type device stays
		// a plain row.
		return (deviceList.get(groupPosition).getDeviceType().equals("NVR") ||
				deviceList.get(groupPosition).getDeviceType().equals("DVR")||
				deviceList.get(groupPosition).getDeviceType().equals("3") ||
				deviceList.get(groupPosition).getDeviceType().equals("2")) 
				?deviceList.get(groupPosition).getDeviceChannels():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return deviceList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return deviceList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return getView(convertView,groupPosition,-1);
	}

	/**
	 * Here childPos is the channel index, or -1 for a group row. The captured group position must
	 * be final because the click listeners below use it.
	 */
	private View getView(View convertView,final int position,int childPos){
		   ViewHolder viewHolder= null;
           if (convertView == null) {
               viewHolder = new ViewHolder();
               convertView = View.inflate(mContext, R.layout.device_list_item_layout, null);
               viewHolder.statusImg = (ImageView) convertView
                       .findViewById(R.id.ex_tag_img);
               viewHolder.deviceTypeImg = (ImageView) convertView
            		   .findViewById(R.id.device_type_img);
               viewHolder.deviceText=(TextView)convertView.findViewById(R.id.device_text);
               viewHolder.checkBoxImg = (ImageView) convertView.findViewById(R.id.checkbox_img);
               viewHolder.select_layout = (LinearLayout)convertView.findViewById(R.id.select_layout);
               viewHolder.editor_button = (TextView)convertView.findViewById(R.id.editor_button);
               viewHolder.del_button = (TextView)convertView.findViewById(R.id.del_button);
               // Arrow visibility is set here only when a row is first inflated. Group rows set it
               // again further down.
               if(childPos!=-1){
               	viewHolder.statusImg.setVisibility(View.INVISIBLE);
               }else{
               	viewHolder.statusImg.setVisibility(View.VISIBLE);
               }
               convertView.setTag(viewHolder);
           } else {
               viewHolder = (ViewHolder) convertView.getTag();
           }  
           if(childPos!=-1)
        	{
        	   viewHolder.deviceText.setText("IPCAMERA"+(childPos+1));
        		if(deviceList.get(position).getDeviceType().equals("NVR") ||
        				deviceList.get(position).getDeviceType().equals("DVR")
        				||deviceList.get(position).getDeviceType().equals("3") ||
        				deviceList.get(position).getDeviceType().equals("2"))
        			viewHolder.deviceTypeImg.setImageResource(R.drawable.ico_connect_ipc);
        		else
        			viewHolder.deviceTypeImg.setImageResource(R.drawable.ico_connect_ipc);
        		convertView.setBackgroundColor(mContext.getResources().getColor(R.color.ex_list_background));
        	}
           else{
        	    viewHolder.deviceText.setText(deviceList.get(position).getDeviceName());
        	    if(deviceList.get(position).getDeviceType().equals("NVR") ||
        	    		deviceList.get(position).getDeviceType().equals("DVR")||
        	    		deviceList.get(position).getDeviceType().equals("3") ||
        	    		deviceList.get(position).getDeviceType().equals("2")){
        	    	viewHolder.deviceTypeImg.setImageResource(R.drawable.ico_connect_dvr);
        	    	viewHolder.checkBoxImg.setVisibility(View.INVISIBLE);
        	    	viewHolder.statusImg.setVisibility(View.VISIBLE);
        		}else{
        			viewHolder.deviceTypeImg.setImageResource(R.drawable.ico_connect_ipc);
        			viewHolder.checkBoxImg.setVisibility(View.VISIBLE);
        			viewHolder.statusImg.setVisibility(View.INVISIBLE);
        		}
        	    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.tab_bg));
        	}
			// Only the group position is checked, so child rows of the expanded group get the down
			// image as well.
			if(expanTag==position)
               viewHolder.statusImg.setImageResource(R.drawable.ico_conect_kz_down);
            else
               viewHolder.statusImg.setImageResource(R.drawable.ico_conect_kz_nor);
			
           // A row is checked when its device has the chosen uuid and its childPos equals
           // playChannel. A group row matches when playChannel is -1, and a child row matches when
           // playChannel equals its own index.
           if(chooseItem!=null&&chooseItem.getUuid().equals(deviceList.get(position).getUuid())&&chooseItem.playChannel==childPos){
        	   System.out.println("groupItem=========if");
        	   viewHolder.checkBoxImg.setImageResource(R.drawable.btn_concect_select_down);
        	   System.out.println("select url is :::"+chooseItem.getDeviceIp()+":"+chooseItem.getDevicePort());
           }else{
        	   viewHolder.checkBoxImg.setImageResource(R.drawable.btn_concect_select_nor);
           }
           // The long-press bar appears only on the group row itself. It takes the place of the
           // checkbox, which is set to GONE.
           if(LongPOS ==position&& childPos==-1){
        	   viewHolder.checkBoxImg.setVisibility(View.GONE);
        	   viewHolder.select_layout.setVisibility(View.VISIBLE);
           }else{
        	   viewHolder.select_layout.setVisibility(View.GONE);
           }
           
           // Listeners are attached again on every bind so that a recycled view acts on the
           // position it now shows.
           viewHolder.editor_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing LongPOS first hides the bar before leaving this screen.
				setLongPassPos(-1);
				Intent intent = new Intent(mContext,EditDeviceActivity.class);
				System.out.println("position:::::::" + position);
				// Stores the device under the key "editDevice", and EditDeviceActivity is then
				// started.
				SystemConstants.application.saveBusinessDate("editDevice",deviceList.get(position));
				mContext.startActivity(intent);
				
			}
		});
           
           viewHolder.del_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  setLongPassPos(-1);
			  // Deletes the device by uuid, then initData is asked to reload the list.
			  mContext.getDao().deleteDevice(deviceList.get(position).getUuid());
			  mContext.initData();
			}
		});
        
          return convertView;
	}
	
	public boolean hasStableIds() {
		return true;
	}
	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	 /**
	  * Caches the child views of one inflated row. It is stored as the row's tag, so recycled rows
	  * skip findViewById.
	  */
	 class ViewHolder {
		    ImageView statusImg;
		    ImageView deviceTypeImg;
		    TextView deviceText;
		    ImageView checkBoxImg;
		    LinearLayout select_layout;
		    TextView editor_button;
		    TextView del_button;
	  }
	
}
