/*
 * Shows the paged list of cloud recordings for one device channel and lets the user download any
 * entry. Device id and channel come from the launching intent; pages are requested through
 * BitdogInterface command 3004 and a date search through command 3005. Replies arrive as
 * CloudVideoEvent objects in the @Subscribe handler, which reads the shared isRefreshMode flag to
 * decide whether to replace or extend datas and which refresh indicator to close. A download click
 * turns the chosen bean into a DownloadInfo for DownloadHelper, and progress comes back as
 * DownloadInfo events that the adapter applies to its rows.
 */
package com.xc.hdscreen.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.file.FileManager;
import com.gzch.lsplat.work.mode.CloudVideoBean;
import com.gzch.lsplat.work.mode.event.CloudVideoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.downloaded.DownloadHelper;
import com.xc.hdscreen.downloaded.DownloadInfo;
import com.xc.hdscreen.ui.adapter.CloudVideoAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.MyUtils;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.wheel.DateChooseWheelViewDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云录像列表
 */
public class CloudVideoActivity extends BaseActivity {

    private Context context;
    private TitleView mTitle;
    private RecyclerView mRecycle;
    private ClassicsHeader mClassicsHeader;//刷新布局中的header
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout noCloudVideo;
    /**
     * Set by the row download click just before startDownload reads it.
     */
    private CloudVideoBean cloudVideoBean;//某个item条目云录像bean
    /**
     * Holds the loaded pages in order: a refresh reply replaces the contents, a load-more reply
     * appends, and the last element's vl_id is the cursor for the next page.
     */
    private List<CloudVideoBean> datas = new ArrayList<>();
    private CloudVideoAdapter adapter;
    /**
     * Written by refresh() and load() before each 3004 request and read when the reply arrives, so
     * the reply is treated as belonging to the most recently started request.
     */
    private boolean isRefreshMode = false; //true: 下拉刷新;fasle：上拉加载
    /**
     * Stays -1 when the intent has no channel; otherwise it is the extra minus one, so extra 1
     * gives channel 0.
     */
    private int channelID = -1;//当前视频通道
    /**
     * A null value makes initView finish the screen before any view is looked up.
     */
    private String devicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView can call finish() and return early, leaving the view fields null, so the
        // devicId check below stops setPullRefresher from touching refreshLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video);
        context = this;
        initView();
        if (devicId == null) {
            return;
        }
        setPullRefresher();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("deviceId")) {
                // The device id is read as a Serializable extra and cast to String.
                devicId = (String) intent.getSerializableExtra("deviceId");
            }
            if (intent.hasExtra("channelID")) {
                channelID = intent.getIntExtra("channelID", 1);
                channelID--;//通道从0开始，数据从1开始，实际上减1
            }
        }
        // Finishing here, before findViewById, means every view field stays null for this
        // instance.
        if (devicId == null) {
            finish();
            return;
        }
        mTitle = (TitleView) findViewById(R.id.cloud_video_title);
        mRecycle = (RecyclerView) findViewById(R.id.cloud_video_lv);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        noCloudVideo = (RelativeLayout) findViewById(R.id.no_cloud_video);
        mTitle.setTitle(getString(R.string.cloud_picture));
        mTitle.setRightImg(R.drawable.icon_date3x);
        // The date-search icon stays hidden until updateView finds at least one recording.
        mTitle.setRightImgVisibility(View.GONE);

        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateChooseWheelViewDialog dateChooseDialog = new DateChooseWheelViewDialog(context, new DateChooseWheelViewDialog.DateChooseInterface() {

                    @Override
                    public void getDateTime(String time, boolean longOrShortTime) {
                        // dataOne returns epoch seconds as text, or null if the picked time cannot
                        // be parsed.
                        String beginTime = dataOne(time);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("device_id", devicId);
                            json.put("time", beginTime);
                            json.put("channel", String.valueOf(channelID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Command 3005 is a date search; its reply is handled by the 3005 branch
                        // of requestCloudVideoEvent, which replaces the whole list.
                        BitdogInterface.getInstance().exec(3005, json.toString(), 1);
                    }
                });
                dateChooseDialog.setDateDialogTitle(getString(R.string.search_time));
                dateChooseDialog.showDateChooseDialog();
            }
        });
        mRecycle.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new CloudVideoAdapter(this);
        mRecycle.setAdapter(adapter);
        adapter.setDownloadClickListener(new CloudVideoAdapter.VideoDownloadClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes datas, which is the same list handed to the adapter through
                // setData.
                cloudVideoBean = datas.get(position);
                startDownload();
            }
        });
        // isRefreshMode still holds its initial false here, so load-more starts enabled.
        if (isRefreshMode) {
            refreshLayout.setEnableLoadmore(false);
        } else {
            refreshLayout.setEnableLoadmore(true);
        }
    }

    /**
     * 把yyyy-MM-dd-HH-mm格式的时间转为时间戳（10 位数字）
     */
    private String dataOne(String data) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        String times = null;
        try {
            Date date = sdr.parse(data);
            long l = date.getTime();
            String stf = String.valueOf(l);
            times = stf.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    private void startDownload() {
        // The file name is deviceId&create_time.mp4 in media directory 4, the same name
        // CloudVideoPlayActivity checks when deciding whether a recording was already downloaded.
        String localFileName = cloudVideoBean.getDevice_id() + "&" + cloudVideoBean.getCreate_time() + ".mp4";
        String localFilePath = FileManager.getMediaVideoDir(4);
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setUrl(cloudVideoBean.getVideo_url());
        downloadInfo.setFileName(localFileName);
        downloadInfo.setFilePath(localFilePath);
        // Progress for this download comes back to requestDownloadInfo as DownloadInfo events.
        DownloadHelper.getInstance().startDownloading(downloadInfo);
    }

    //smartrefreshlayout下拉、上啦刷新
    private void setPullRefresher() {
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        // The header's last-update line uses a string resource as its date pattern in the current
        // locale.
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                load();
            }
        });
    }

    @Override
    protected void onResume() {
        // Each resume starts a fresh first-page request, so returning to this screen reloads the
        // list from the top.
        super.onResume();
        //下拉刷新
        refresh();
        MyUtils.setString(this);
        checkThePermisson(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));
    }

    //1)下拉刷新
    private void refresh() {
        // Shows the progress dialog, which the reply handler dismisses. Setting refresh mode makes
        // the reply clear datas. vl_id "0" asks for the first page, e.g.
        // {"device_id":"X","vl_id":"0","channel":"0"} for channel extra 1.
        showProgressDialog();
        isRefreshMode = true;
        String url = String.format("{\"device_id\":\"%s\",\"vl_id\":\"%s\",\"channel\":\"%s\"}", devicId, "0", channelID);
        BitdogInterface.getInstance().exec(3004, url, 1);
    }

    /**
     * 2)上拉加载
     * 核心是 根据vl_id 获取下一页
     */
    private void load() {
        if (datas.size() > 0) {
            isRefreshMode = false;
            try {
                CloudVideoBean bean = datas.get(datas.size() - 1);
                String vlId = bean.getVl_id();
                String url = String.format("{\"device_id\":\"%s\",\"vl_id\":\"%s\",\"channel\":\"%s\"}", devicId, vlId, channelID);
                BitdogInterface.getInstance().exec(3004, url, 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                refresh();
            }
        } else {
            refresh();
        }
    }

    //下载后通知更新界面
    @Subscribe
    public void requestDownloadInfo(final DownloadInfo info) {
        dismissProgressDialog();
        if (adapter != null && info != null) {
            mRecycle.post(new Runnable() {
                @Override
                public void run() {
                    //仅在列表停止滚动时刷新条目
                    if (mRecycle.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        adapter.notifyItemData(info);
                    }
                }
            });
        }
    }

    @Subscribe
    public void requestCloudVideoEvent(CloudVideoEvent videoEvent) {
        dismissProgressDialog();
        if (videoEvent == null) {
            finishLoadData(1000, false);
            return;
        }
        KLog.getInstance().e("CloudVideoActivity----videoEvent----- %s", videoEvent).print();
        if (videoEvent.getCmd() == 3004) {
            if (videoEvent.getResultCode() == 0) {
                finishLoadData(500, true);
                List<CloudVideoBean> source = videoEvent.getCloudVideoBeans();
                if (datas != null) {
                    if (isRefreshMode) {
                        datas.clear();
                    } else if (source.size() == 0) {//上拉加载时，没数据了
                        refreshLayout.finishLoadmoreWithNoMoreData();
                        return;
                    }
                    datas.addAll(source);
                    adapter.setData(datas);
                }
                // updateView and notifyDataSetChanged run together here, so the empty view and the
                // list contents change at the same time.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                        adapter.notifyDataSetChanged();
                    }
                }, 3);
            } else {
                finishLoadData(1000, false);
                // The error code, command and any returned beans are passed to the base class's
                // handleError.
                handleError(videoEvent.getResultCode(), videoEvent.getCmd(), videoEvent.getCloudVideoBeans());
            }
        } else if (videoEvent.getCmd() == 3005) {
            if (videoEvent.getResultCode() == 0) {
                List<CloudVideoBean> source = videoEvent.getCloudVideoBeans();
                // The result list's text form is used as the emptiness test; an empty Java list
                // prints as "[]", so text of 3 characters or fewer is treated as no recordings and
                // only a toast is shown.
                if (source.toString().length() <= 3) {
                    ToastUtils.ToastMessage(this, getString(R.string.no_record));
                } else {
                    if (datas != null) {
                        // A date-search result replaces the whole list instead of appending to it,
                        // and unlike the 3004 branch it does not call updateView.
                        datas.clear();
                        datas.addAll(source);
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        }, 3);
                    }
                }
            }
        }
    }

    /**
     * Switches between the empty placeholder and the list. The date icon is shown only when there
     * is data, so a date search is only offered once a page has loaded.
     */
    private void updateView() {
        if (datas.size() == 0) {
            noCloudVideo.setVisibility(View.VISIBLE);
            mTitle.setRightImgVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            noCloudVideo.setVisibility(View.GONE);
            mTitle.setRightImgVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The indicator closed depends on isRefreshMode, which must still match the request that
     * produced this reply; dealy is passed to SmartRefreshLayout as the close delay in
     * milliseconds.
     */
    private void finishLoadData(int dealy, boolean success) {
        if (isRefreshMode) {
            refreshLayout.finishRefresh(dealy ,success);
        } else {
            refreshLayout.finishLoadmore(dealy, success);
        }
    }

    @Override
    public void doAction(int cmdID) {
        // The base class handles the action first; id 1 then starts a first-page refresh.
        super.doAction(cmdID);
        if (cmdID == 1) {
            //下拉刷新
            refresh();
        }
    }
}
