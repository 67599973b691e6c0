/*
 * Shows the stored RTSP devices as an expandable list: each group is a device read through the
 * DAO, and its children are channel index strings keyed by the device uuid. A delete button
 * toggles a selection mode that is mirrored into the application's shared "deleteTag" flag. While
 * in that mode, uuids arrive as DETETEIDADD and DETETEIDREMOVE messages on the handler that is
 * passed to every adapter, and a second tap deletes them and rebuilds the list. Tapping a group of
 * type "1" or "IPC" hands the device and the handler to a DomainThread, and a DOMAIN message
 * carrying a device opens DirectVideoActivity.
 */
package com.xc.hdscreen.fg;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.DomainThread;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.dao.DAO;
import com.xc.hdscreen.expendllist.BaesExpandableAdapter;
import com.xc.hdscreen.ui.BaseActivity;
import com.xc.hdscreen.ui.rtsp.DirectVideoActivity;
import com.xc.hdscreen.ui.rtsp.RtspAddDeviceActivity;
import com.xc.hdscreen.utils.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTSPFgPage  extends BaseActivity implements View.OnClickListener,ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Message codes handled by DeleteHandler: add a uuid to the deletion selection, remove one
     * from it, or open the video page for the device in msg.obj.
     */
    public static final int DETETEIDADD = 918;
    public static final int DETETEIDREMOVE = 1137;
    public static final int DOMAIN = 2701;
    private ExpandableListView list;
    private LinearLayout rtspDefault;
    /**
     * Holds the devices in the order the DAO returns them. Both this field and childs stay null
     * until initlizedate runs.
     */
    private List<RtspDeviceInfo> group=null;
    /**
     * Maps each device uuid to its channel list; the adapter receives it together with group.
     */
    private Map<String , List<String> > childs=null;
    private BaesExpandableAdapter adapter;
    private PopupWindow showPop;
    private LinearLayout editLin;
    private LinearLayout fileLin;
    private Button  rtspAdd;
    private ImageView rtspDelete;
    private ImageButton addRtsp;

    /**
     * The uuids chosen while in delete mode. It is a list, so a uuid added twice is stored twice,
     * and each remove drops only its first occurrence.
     */
    private List<String> selectUuid=new ArrayList<String >();
    /**
     * Is true while the list is in selection mode; every change is also saved to the application's
     * business data under "deleteTag".
     */
    private boolean deleteTag=false;
    // Collects devices selected for deletion and opens the video page for a resolved device
    class DeleteHandler  extends Handler{
        /**
         * Messages run on the looper given here; initElement passes the creating thread's looper,
         * so startActivity and the list changes happen on the UI thread.
         */
        private DeleteHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case DOMAIN:
                    RtspDeviceInfo bean=(RtspDeviceInfo)msg.obj;
                    Intent i=new Intent(RTSPFgPage.this,DirectVideoActivity.class);
                    // Types "1" and "IPC" pass only the name, uuid, type and url. All other types
                    // also pass the ip, port, credentials and a channel number taken from the url.
                    if(bean.getDeviceType().equals("1")||bean.getDeviceType().equals("IPC")){
                        i.putExtra("deviceName", bean.getDeviceName());
                        i.putExtra("dId", bean.getUuid());
                        i.putExtra("type", bean.getDeviceType());
                        i.putExtra("url", bean.getUrl());
                    }else{
                        i.putExtra("deviceName", bean.getDeviceName());
                        i.putExtra("dId", bean.getUuid());
                        i.putExtra("pIp", bean.getDeviceIp());
                        i.putExtra("pPort", bean.getDevicePort());
                        i.putExtra("user", bean.getUserName());
                        i.putExtra("pwd", bean.getUserPwd());
                        // The channel is the text after the last '/'. For example, an url ending
                        // in "/3" gives channel 3, and a non-numeric tail makes parseInt throw
                        // NumberFormatException.
                        i.putExtra("channel",Integer.parseInt(bean.getUrl().substring(bean.getUrl().lastIndexOf("/")+1, bean.getUrl().length())));
                        i.putExtra("url", bean.getUrl());
                        i.putExtra("type", bean.getDeviceType());
                    }
                    startActivity(i);
                    break;
                case DETETEIDADD:
                    selectUuid.add((String)msg.obj);
                    break;
                case DETETEIDREMOVE:
                    selectUuid.remove((String)msg.obj);
                    break;
            }
        }
    }

    private DeleteHandler handler;
    private DAO dao;
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DebugUtil.d("onRestart", "onRestart()11");
        // The popup is shared with the adapter, so it is closed before the list is rebuilt
        // underneath it.
        if(showPop!=null&&showPop.isShowing()){
            showPop.dismiss();
        }
        // Reloads from the DAO so that devices added or changed while the activity was stopped are
        // shown.
        initlizedate();

        if(group.size()>0){
            rtspDefault.setVisibility(View.GONE);
            rtspDelete.setVisibility(View.VISIBLE);
            // A new adapter is needed because initlizedate replaces group and childs with new
            // objects, while the old adapter still points at the old ones.
            adapter = new BaesExpandableAdapter(RTSPFgPage.this, group, childs,handler,showPop,editLin,fileLin);
            list.setAdapter(adapter);
        }else{
            rtspDelete.setVisibility(View.GONE);
            rtspDefault.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Also sets the fileLin and editLin fields as a side effect; those views are handed to each
     * adapter along with the popup.
     */
    private PopupWindow getPopWindow() {
        View popView = LayoutInflater.from(this).inflate( R.layout.edit_device_pop, null);
        PopupWindow showPop=new PopupWindow(popView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        fileLin = (LinearLayout) popView.findViewById(R.id.fileLin);
        editLin = (LinearLayout) popView.findViewById(R.id.editLin);
        showPop.setBackgroundDrawable(new BitmapDrawable());  //模式一定要设置，否则无法响应Popupwindow外部事件
        showPop.setOutsideTouchable(false);
        return showPop;
    }

    private void initToListener() {
        addRtsp.setOnClickListener(this);
        list.setOnChildClickListener(this);
        list.setOnGroupClickListener(this);
        rtspAdd.setOnClickListener(this);
        rtspDelete.setOnClickListener(this);
    }
    private void initElement() {

        addRtsp = (ImageButton) findViewById(R.id.addRtspEqup);
        list = (ExpandableListView) findViewById(R.id.rtspList);
        list.setGroupIndicator(null);
        rtspDefault= (LinearLayout) findViewById(R.id.deaufult_rtsp);
        rtspAdd=(Button)findViewById(R.id.rtspAdd);
        rtspDelete=(ImageView)findViewById(R.id.rtspDelete);
        showPop=getPopWindow();
        dao = new DAO(this);
        // Resets the shared flags so that a new page starts outside delete mode, which matches the
        // deleteTag field's initial false.
        SystemConstants.application.saveBusinessDate("rtspCutPage", false);
        SystemConstants.application.saveBusinessDate("rtspVideoPage",false);
        SystemConstants.application.saveBusinessDate("deleteTag", false);
        handler=new DeleteHandler(Looper.myLooper());

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtsp_devces_activity);
        // Order matters: initElement creates dao and the handler, which initlizedate and the
        // adapter need, and it finds the views that the listeners are attached to.
        initElement();
        initToListener();
        initlizedate();
        if(group.size()>0){
            rtspDelete.setVisibility(View.VISIBLE);
            rtspDefault.setVisibility(View.GONE);
            adapter = new BaesExpandableAdapter(RTSPFgPage.this, group, childs,handler,showPop,editLin,fileLin);
            list.setAdapter(adapter);
        } else{
            rtspDelete.setVisibility(View.GONE);
            rtspDefault.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.addRtspEqup:
                Intent i=new Intent(this,RtspAddDeviceActivity.class);
                startActivity(i);
                break;
            case R.id.rtspAdd:
                Intent j=new Intent(this,RtspAddDeviceActivity.class);
                startActivity(j);
                break;
            case R.id.rtspDelete:
                if(showPop!=null&&showPop.isShowing()){
                    showPop.dismiss();
                }
                // On the first tap with at least one device, the page enters selection mode, and
                // the rows are redrawn while the shared flag is true.
                if(!deleteTag&&group.size()>0){
                    deleteTag=true;
                    SystemConstants.application.saveBusinessDate("deleteTag", true);
                    adapter.notifyDataSetChanged();
                    rtspDelete.setImageResource(R.drawable.dustbin_ico_red);

                }else{
                    // A second tap leaves selection mode. When there are no devices, neither
                    // branch does anything.
                    if(group.size()>0){
                        deleteTag=false;
                        SystemConstants.application.saveBusinessDate("deleteTag", false);
                        rtspDelete.setImageResource(R.drawable.manage_ico);
                        if(selectUuid.size()>0)
                        {

                            // Each selected uuid is deleted through the DAO, and the list is
                            // reloaded once after the loop.
                            for(int k=0 ;k<selectUuid.size();k++){
                                dao.deleteDevice(selectUuid.get(k));
                            }
                            initlizedate();
                            if(group.size()>0){
                                rtspDefault.setVisibility(View.GONE);
                                adapter = new BaesExpandableAdapter(RTSPFgPage.this, group, childs,handler,showPop,editLin,fileLin);
                                list.setAdapter(adapter);
                            }else{
                                // When no devices are left, the delete button is hidden, but the
                                // adapter is still rebuilt so the list shows as empty.
                                rtspDelete.setVisibility(View.GONE);
                                adapter = new BaesExpandableAdapter(RTSPFgPage.this, group, childs,handler,showPop,editLin,fileLin);
                                list.setAdapter(adapter);
                                rtspDefault.setVisibility(View.VISIBLE);
                            }
                            // Clearing the selection makes the next selection mode start empty.
                            selectUuid.clear();
                        }else{
                            // When nothing was selected, the rows are only redrawn to leave
                            // selection mode.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }




    protected void initlizedate() {
        group=new ArrayList<RtspDeviceInfo>();
        childs=new HashMap<String, List<String> >();
        group.clear();
        childs.clear();
        // group becomes whatever the DAO returns, so the list created a few lines above is
        // replaced.
        group=dao.getRtspDevices();
        for (int i = 0; i <group.size();i++) {
            List<String> childItem=new ArrayList<String>();
            // A device with 4 channels gets the children "0", "1", "2" and "3"; a count of zero or
            // less gives an empty child list. Devices with the same uuid overwrite each other's
            // entry.
            for(int j=0;j<group.get(i).getDeviceChannels();j++){
                childItem.add(j+"");
            }
            childs.put(group.get(i).getUuid(), childItem);
        }

    }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Groups of type "1" or "IPC" never expand, because returning true consumes the click. If
        // the popup is open, the tap only closes it; otherwise the device lookup runs on a new
        // thread instead of the UI thread.
        if((group.get(groupPosition).getDeviceType().equals("1"))||(group.get(groupPosition).getDeviceType().equals("IPC"))){
            if(showPop.isShowing()){
                showPop.dismiss();
                return true;
            }
            DebugUtil.d("端口",group.get(groupPosition).getDevicePort()+"");
            Thread thread=new Thread(new DomainThread(group.get(groupPosition),handler,1));
            thread.start();
            return true;
        }
        if(showPop.isShowing()){
            showPop.dismiss();
        }
        // For other types, returning false lets ExpandableListView expand or collapse the group as
        // usual.
        return false;
    }
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Returning true consumes every child click, so selecting a channel does nothing here.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes the popup so that it is not left attached after the activity finishes.
        if(showPop!=null&&showPop.isShowing()){
            showPop.dismiss();
        }
        super.onBackPressed();
    }
}
