/*
 * Lists the event messages of one device, pages them by message id, and deletes selected ones.
 * Every request goes out through BitdogInterface.exec: command 4006 for fetching and 3008 for
 * deleting. Answers arrive later in the @Subscribe methods requestGroupInfo and deleteChoose, not
 * as return values. isRefreshMode records which kind of fetch was last sent, so the answer closes
 * the matching pull indicator. Edit mode, entered and left through edit and cancel, sets
 * noRefreshOrLoad so no fetch can start while items are being chosen.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.mode.EventMsg;
import com.gzch.lsplat.work.mode.event.EventMsgEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.EventGroupAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.DividerGridItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class EventGroupActivity extends BaseActivity implements View.OnClickListener, EventGroupAdapter.ChooseStatusListener{

    private TitleView titleView;
    private RecyclerView recycleView;
    private EventGroupAdapter adapter;
    /**
     * Backing list for the adapter; every successful 4006 answer replaces its whole content on the
     * UI thread.
     */
    private List<EventMsg> datas = new ArrayList<>();
    private String device_id;
    private LinearLayout noImgAndVideo;
    private LinearLayout imageBottomLl;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set just before each 4006 request; read when the answer arrives to decide between finishing
     * the refresh header or the load-more footer.
     */
    private boolean isRefreshMode = true;
    private ClassicsHeader mClassicsHeader;
    private TextView seleceAll, deleteBtn;
    private boolean isSelectAll = false;
    private List<EventMsg> chooseList = new ArrayList<>();
    /**
     * True only between edit and cancel; while set, refresh and loadMore return without sending
     * anything.
     */
    private boolean noRefreshOrLoad = false;
    /**
     * Single worker used only to hand list updates back to the UI thread; shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After shutdown, tasks already queued still run but no new ones are accepted.
        executorService.shutdown();
    }

    /**
     * device_id is the only extra this activity reads; initView finishes at once without it.
     */
    public static void start(Context context, String deve_id){
        Intent intent = new Intent(context, EventGroupActivity.class);
        intent.putExtra("device_id", deve_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_group);
        // Clears Glide's in-memory image cache before the list is built.
        Glide.get(this).clearMemory();
        initView();
        setPullRefresher();
    }

    private void setPullRefresher(){
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        //刷新头部的时间格式
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(device_id);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loadMore(device_id);
            }
        });
    }

    /**
     * Ends by showing the progress dialog and sending the first refresh; the dialog is dismissed
     * when the 4006 answer, or a null event, arrives.
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("device_id")){
                finish();
                return;
        }
        device_id = intent.getStringExtra("device_id");
        titleView = findViewById(R.id.event_group_title);
        recycleView = findViewById(R.id.event_group_list);
        noImgAndVideo = findViewById(R.id.no_img_and_video);
        imageBottomLl = findViewById(R.id.image_bottom_ll);
        refreshLayout = findViewById(R.id.refreshLayout);
        seleceAll = findViewById(R.id.selece_all);
        deleteBtn = findViewById(R.id.delete_btn);
        titleView.setTitle(getString(R.string.event_msg_title));
        titleView.setRightImg(R.drawable.icon_edit_right_3x);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        seleceAll.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        recycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new EventGroupAdapter(this);
        adapter.setChooseStatusListener(this);
        recycleView.addItemDecoration(new DividerGridItemDecoration(this));
        recycleView.setAdapter(adapter);
        showProgressDialog();
        refresh(device_id);
    }


    /**
     * Sends a first-page fetch: am_id "0" asks from the start of the list.
     */
    private void refresh(String deviceId){
        if(noRefreshOrLoad){
            return;
        }
        isRefreshMode = true;
        String param = String.format("{\"device_id\":\"%s\",\"am_id\":\"%s\"}", deviceId, "0");
        BitdogInterface.getInstance().exec(4006, param, 1);
    }

    /**
     * Pages from the am_id of the last shown item. If the last item has am_id "57", the request is
     * {"device_id":"<id>","am_id":"57"}. A non-numeric id falls back to a full refresh. With an
     * empty list there is nothing to page from, so the footer is closed at once and a refresh is
     * sent instead.
     */
    private void loadMore(String deviceId){
        if(noRefreshOrLoad){
            return;
        }
        if(datas.size() > 0){
            isRefreshMode = false;
            try {
                int last_id=Integer.valueOf(datas.get(datas.size()-1).getAm_id());
                String param = String.format("{\"device_id\":\"%s\",\"am_id\":\"%s\"}", deviceId, last_id+"");
                BitdogInterface.getInstance().exec(4006, param, 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                refresh(deviceId);
            }
        }else{
            refreshLayout.finishLoadmore(0, true);
            refresh(deviceId);
        }

    }

    @Subscribe
    public void requestGroupInfo(EventMsgEvent event){
        if (event == null){
            dismissProgressDialog();
            finishLoadData(1000,false);
            return;
        }
        KLog.getInstance().e("EventGroupActivity----info----- %s", event).print();
        if (event.getCmd() == 4006){
            dismissProgressDialog();
           if (event.getResultCode() == 0){
               // Success closes the indicator after 500 ms, before the data is applied.
               finishLoadData(500,true);
               final List<EventMsg> eventMsgs = event.getEventMsgs();

               if (datas == null){
                   return;
               }

               adapter.setChooseStatusListener(this);
               // An empty load-more page ends paging: the footer switches to no-more-data and the
               // shown list is left as it is. An empty refresh clears the list below.
               if (eventMsgs.size() == 0 && !isRefreshMode){
                   refreshLayout.finishLoadmoreWithNoMoreData();
                   return;
               }

               KLog.getInstance().e("EventGroupActivity----datas----- %s", eventMsgs).print();
               // The worker only posts back to the UI thread, so datas and the views are touched
               // only on the main thread. Both refresh and load-more answers replace the shown
               // list with this answer's messages.
               executorService.execute(new Runnable() {
                   @Override
                   public void run() {
                       runOnUiThread(new Thread(new Runnable() {
                           @Override
                           public void run() {
                               datas.clear();
                               datas.addAll(eventMsgs);
                               adapter.setData(datas);
                               // An empty result shows the placeholder and hides the edit icon, so
                               // edit mode cannot be entered with nothing to choose.
                               if (datas.size() > 0){
                                   noImgAndVideo.setVisibility(View.GONE);
                                   titleView.setRightImgVisibility(View.VISIBLE);
                               }else {
                                   noImgAndVideo.setVisibility(View.VISIBLE);
                                   titleView.setRightImgVisibility(View.GONE);
                               }
                           }
                       }));
                   }
               });

            }else {
               finishLoadData(1000,false);
               // Result codes other than 0 are passed to handleError with the command and payload.
               handleError(event.getResultCode(), event.getCmd(), event.getEventMsgs());
           }
        }
    }

    /**
     * Example: after loadMore sets isRefreshMode to false, a failed answer calls
     * finishLoadmore(1000, false) and leaves the header alone.
     */
    private void finishLoadData(int delayed, boolean success){
        if (isRefreshMode) {
            refreshLayout.finishRefresh(delayed, success);
        }else {
            refreshLayout.finishLoadmore(delayed, success);
        }
    }

    /**
     * Leaves edit mode, the counterpart of edit. It runs from the title's right text and also
     * after a successful delete. It restores the edit icon in place of the cancel text.
     */
    private void cancel(){
        if(adapter == null)
            return;
        adapter.setCanChoose(false);
        noRefreshOrLoad = false;
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        imageBottomLl.setVisibility(View.GONE);
        titleView.setRightImg(R.drawable.icon_edit_right_3x);
    }

    /**
     * Enters choose mode. Pull gestures are disabled and noRefreshOrLoad is set, so neither
     * gestures nor code paths can reload the list under the selection.
     */
    private void edit(){
        if(adapter == null)
            return;
        adapter.setCanChoose(true);
        noRefreshOrLoad = true;
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        imageBottomLl.setVisibility(View.VISIBLE);
        titleView.setTitleRightText(R.string.cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selece_all:
                if(adapter == null)
                    return;
                // isSelectAll is not changed here; only chooseStatus writes it, so the label and
                // flag follow the adapter's reported counts.
                if (!isSelectAll){
                    seleceAll.setText(R.string.select_null);
                    adapter.chooseAll();
                }else {
                    seleceAll.setText(R.string.select_all);
                    adapter.removeAllChoose();
                }

                break;
            case R.id.delete_btn:
                // chooseList is replaced by the adapter's current selection on each press.
                chooseList = adapter.getChoose();
                deleteMsg(chooseList);
                break;
        }
    }

    /**
     * Builds a JSON array of the chosen am_ids, skipping empty ones. Two items with ids "12" and
     * "15" give {"am_ids":["12","15"],"null_data":"0"}. The progress dialog appears only when exec
     * reports 0; the outcome arrives later in deleteChoose.
     */
    public void deleteMsg(List<EventMsg> chooseList) {
        if (chooseList == null || chooseList.size() == 0){

            ToastUtils.ToastMessage(this,getString(R.string.select_message));
            return;
        }

        JSONArray eventAmid = new JSONArray();
        for (int i = 0; i < chooseList.size(); i++) {
            try {
                if (!TextUtils.isEmpty(chooseList.get(i).getAm_id())){
                    eventAmid.put(chooseList.get(i).getAm_id());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        KLog.getInstance().e("EventAmid==%s", eventAmid.toString()).print();
        String param = String.format("{\"am_ids\":%s,\"null_data\":\"%s\"}", eventAmid.toString(), "0");
        Result result = BitdogInterface.getInstance().exec(3008, param, 1);
        if (result.getExecResult() == 0){
            showProgressDialog();
        }
    }

    @Subscribe
    public void deleteChoose(Result result){
        if (result == null){
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("EventGroupActivity----deleteChoose----- %s", result).print();
        if(result.getCmd() == 3008){
            dismissProgressDialog();
            if (result.getExecResult() == 0){
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                        refresh(device_id);
                    }
                }, 3);


            }else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Override
    public void chooseStatus(int chooseNum,int dataSize) {
        // When equal counts include 0 of 0, isSelectAll is also set to true and the button shows
        // the deselect text.
        if (chooseNum == dataSize){
            seleceAll.setText(R.string.select_null);
            isSelectAll = true;
        }else {
            seleceAll.setText(R.string.select_all);
            isSelectAll = false;
        }
    }
}
