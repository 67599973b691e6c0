/*
 * Lists devices that have alarm events in a pull-to-refresh RecyclerView. The first load in
 * onCreate and each pull both call refresh, which sends command 3001 with an empty body. The reply
 * arrives later as an AlarmDeviceList in getEventDevice. That method ends the refresh animation,
 * then on success posts the adapter update, showing the no-image-and-video placeholder when the
 * list is null or empty.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.AlarmDeviceInfo;
import com.gzch.lsplat.work.mode.event.AlarmDeviceList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.EventRecycleAdapter;
import com.xc.hdscreen.ui.views.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class EventDeviceActivity extends BaseActivity {

    private TitleView titleView;
    private RecyclerView recyclerView;
    private EventRecycleAdapter adapter;
    private List<AlarmDeviceInfo> datas;
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader mClassicsHeader;
    private LinearLayout noImgAndVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_device);
        initView();
        setPullRefresher();
        // onCreate shows the progress dialog itself; getEventDevice dismisses it on a null or
        // successful reply.
        showProgressDialog();
        refresh();
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.event_device_title);
        recyclerView = (RecyclerView) findViewById(R.id.event_device_list);
        noImgAndVideo = (LinearLayout) findViewById(R.id.no_img_and_video);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        titleView.setTitle(getString(R.string.event_msg_device));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDeviceActivity.this.finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new EventRecycleAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void setPullRefresher() {
        //下拉头部
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        // The last_update string is used as a SimpleDateFormat pattern, so a translation that is
        // not a valid pattern throws IllegalArgumentException here.
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));

        // 刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
    }

    private void refresh() {
        // Nothing comes back from this call; the list arrives later through getEventDevice.
        BitdogInterface.getInstance().exec(3001, "", 1);
    }

    @Subscribe
    public void getEventDevice(final AlarmDeviceList deviceList) {
        if (deviceList == null) {
            // A null event still ends the pull, marked as failed after 1000 ms, and clears the
            // dialog.
            refreshLayout.finishRefresh(1000, false);
            dismissProgressDialog();
           return;
        }
        KLog.getInstance().e("EventDeviceActivity----deviceList----- %s", deviceList).print();
        // Replies for other commands are ignored, leaving any running refresh animation as it is.
        if (deviceList.getCmd() == 3001) {
            if (deviceList.getResultCode() == 0) {
                // Success ends the pull after 500 ms, marked as succeeded.
                refreshLayout.finishRefresh(500, true);
                dismissProgressDialog();
                datas = deviceList.getAlarmDeviceLists();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // For a null or empty list the placeholder is shown and the adapter is
                        // given an empty list, so no previous rows remain.
                        if (datas != null && datas.size() > 0) {
                            noImgAndVideo.setVisibility(View.GONE);
                            adapter.setData(datas);
                        } else {
                            noImgAndVideo.setVisibility(View.VISIBLE);
                            adapter.setData(new ArrayList<AlarmDeviceInfo>());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, 3);
            } else {
                // A non-zero result code ends the pull as failed and passes the code, the command
                // and the returned list to handleError.
                refreshLayout.finishRefresh(1000, false);
                handleError(deviceList.getResultCode(), deviceList.getCmd(), deviceList.getAlarmDeviceLists());
            }
        }

    }
}
