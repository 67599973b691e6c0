/*
 * Shows the account's cloud devices as a two-level list, each device with its channels, inside a
 * pull-to-refresh layout. On create, an agreement popup from AgreementPopUtils with type 503 is
 * shown when one is returned. Accepting it loads the list; declining closes the screen. Loading
 * sends command 3003 from onResume, from pull-to-refresh and from the agreement, and the reply
 * arrives as a CloudDeviceEvent that rebuilds the tree rows.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.CloudDeviceBean;
import com.gzch.lsplat.work.mode.event.CloudDeviceEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.dialog.AgreementPopUtils;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.MyUtils;
import com.xc.hdscreen.widget.pop.AppSettingPopup;
import com.xc.hdscreen.widget.secondAryList.RecyclerAdapter;
import com.xc.hdscreen.widget.secondAryList.RvDividerItemDecoration;
import com.xc.hdscreen.widget.secondAryList.SecondaryListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * 云服务
 */
public class CloudDeviceNvrActivity extends BaseActivity {

    //title
    private TitleView mTitle;
    private RecyclerView mCloudServiceRecycle;
    /**
     * Raw device list from the latest reply. The pull handler clears it before refetching.
     */
    private List<CloudDeviceBean> datas;
   //adapter
    private RecyclerAdapter cloudDeviceAdapter;
    //下拉刷新
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader mClassicsHeader;
    //无数据
    private FrameLayout noContent;
    //显示弹窗
    private AppSettingPopup agreementPop;

    /**
     * Tree rows given to the adapter. They are rebuilt in place on each successful reply, so the
     * adapter keeps the same list object.
     */
    private List<SecondaryListAdapter.DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>> cloudDevcieIns = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_device_nvr);
        initView();
        setPullRefresher();
        if (agreementPop != null && agreementPop.isShowing()) {
            agreementPop.dismiss();
        }
        agreementPop = AgreementPopUtils.createPop(this, 503, new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
                refresh();
            }
        }, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        if (agreementPop != null) {
            // Posting to the title view delays showing until the view is attached, because a
            // PopupWindow needs its anchor's window to be present.
            mTitle.post(new Runnable() {
                @Override
                public void run() {
                    agreementPop.showAtLocation(mTitle, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    private void initView() {
        mTitle = findViewById(R.id.cloud_service_title);
        mCloudServiceRecycle = findViewById(R.id.cloud_service_recycle);
        refreshLayout = findViewById(R.id.refreshLayout);
        noContent = findViewById(R.id.no_msg_text);
        mTitle.setTitle(getString(R.string.cloud_device));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cloudDeviceAdapter = new RecyclerAdapter(this);
        mCloudServiceRecycle.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        mCloudServiceRecycle.setNestedScrollingEnabled(false);
        mCloudServiceRecycle.setLayoutManager(linearLayoutManager);
        mCloudServiceRecycle.addItemDecoration(new RvDividerItemDecoration(this, RecyclerView.VERTICAL));
        cloudDeviceAdapter.setData(cloudDevcieIns);
        mCloudServiceRecycle.setAdapter(cloudDeviceAdapter);
    }

    private void setPullRefresher() {
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        // The header's last-update time is formatted with the localized pattern in
        // R.string.last_update.
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (datas != null && datas.size() > 0) {
                    datas.clear();
                }
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.setString(CloudDeviceNvrActivity.this);
        if (isFirstEnter) {
            showProgressDialog();
        }
        refresh();
        isFirstEnter = false;
    }

    private void refresh() {
        BitdogInterface.getInstance().exec(3003, "", 1);
    }

    private boolean isFirstEnter = true;

    //请求云服务设备
    @Subscribe
    public void requestCloudDeviceEvent(CloudDeviceEvent deviceEvent) {
        if (deviceEvent == null) {
            refreshLayout.finishRefresh(1000, false);
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("CloudServiceActivity----deviceEvent----- %s", deviceEvent).print();
        if (deviceEvent.getCmd() == 3003) {
            if (deviceEvent.getResultCode() == 0) {
                refreshLayout.finishRefresh(500, true);
                dismissProgressDialog();
                datas = deviceEvent.getCloudDeviceBeans();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (datas != null && datas.size() > 0) {
                            cloudDevcieIns.clear();
                            for (int i = 0; i < datas.size(); i++) {
                                // Devices whose model contains IPC get an empty child list, so
                                // they show no channel rows; the rest show their cloud channel
                                // list. For example, models [IPC-x, NVR-y] give one tree with 0
                                // children and one with NVR-y's channels.
                                if (datas.get(i).getDevice_model().contains("IPC")) {
                                    List<CloudDeviceBean.CloudChannelBean> list = new ArrayList<>();
                                    cloudDevcieIns.add(new SecondaryListAdapter.DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>(datas.get(i), list));
                                } else {
                                    cloudDevcieIns.add(new SecondaryListAdapter.DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>(datas.get(i), datas.get(i).getCloudChannelList()));
                                }
                            }
                            if (cloudDevcieIns != null && cloudDevcieIns.toString().length() > 3) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                cloudDeviceAdapter.setData(cloudDevcieIns);
                            } else {
                                refreshLayout.setVisibility(View.GONE);
                            }
                            noContent.setVisibility(View.GONE);
                            refreshLayout.finishRefresh(500, true);
                        } else {
                            // With no devices, the tree list is emptied, given to the adapter
                            // again, and the no-content view is shown.
                            cloudDevcieIns.clear();
                            cloudDeviceAdapter.setData(cloudDevcieIns);
                            noContent.setVisibility(View.VISIBLE);
                        }

                    }
                }, 3);
            } else {
                refreshLayout.finishRefresh(1000, false);
                // The device list from the event is passed to handleError as the error payload.
                handleError(deviceEvent.getResultCode(), deviceEvent.getCmd(), deviceEvent.getCloudDeviceBeans());
            }
        }
    }

}
