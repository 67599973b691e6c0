/*
 * Shows a grid of demo devices with pull-to-refresh. A load sends command 2040 through
 * BitdogInterface, and the reply arrives later as a DemoDeviceList event on EventBus.
 * requestDemoDeviceList handles that event: it stops the progress dialog and the refresh
 * animation, then hands the list to DemoAdapter. The fragment stays subscribed from view creation
 * until onDestroy. The title's left button opens MainActivity's menu only in portrait.
 */
package com.xc.hdscreen.ui.fragement;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gzch.lsplat.work.mode.DemoInfo;
import com.gzch.lsplat.work.mode.event.DemoDeviceList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.adapter.DemoAdapter;
import com.xc.hdscreen.ui.views.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DemoFragment extends BaseFragment {

    private TitleView demoTitle;
    private GridView demoDevice;
    /**
     * Starts empty in initView, is cleared before a pull-to-refresh reload, and is replaced by the
     * event's list on a successful reply.
     */
    private  List<DemoInfo> demoInfos;
    private DemoAdapter demoAdapter;
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader mClassicsHeader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the returned view is attached by the fragment system.
        View view = inflater.inflate(R.layout.fragment_demo, null);
        // Registering before any load lets the reply to the first request, sent from onResume
        // after this method, reach requestDemoDeviceList.
        EventBus.getDefault().register(this);
        initView(view);
        // Must run after initView, because it reads refreshLayout, which initView assigns.
        setPullRefresher();
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    private void setPullRefresher() {
        // The cast assumes the layout's refresh header is a ClassicsHeader; any other header type
        // throws ClassCastException here.
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        // The header's last-update time is shown using a pattern taken from string resources in
        // the device's default locale.
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (demoInfos != null) {
                    demoInfos.clear();
                }
                loadDemo();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The dialog shown here is dismissed in requestDemoDeviceList when the event is null or
        // the reply succeeds.
        showProgressDialog();
        loadDemo();
    }

    private void loadDemo() {
        KLog.getInstance().d("loadDemo run.").ws(3).print();
        // The reply is recognised in requestDemoDeviceList by the same command number, 2040.
        BitdogInterface.getInstance().exec(2040, "", 1);
    }

    private void initView(View view) {
        demoTitle = (TitleView) view.findViewById(R.id.demo_title);
        demoDevice = (GridView) view.findViewById(R.id.demodevice);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        demoInfos = new ArrayList<>();
        demoTitle.setTitle(R.string.demo);
        demoTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        demoTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    // In landscape a toast asks the user to switch to portrait, and the menu stays
                    // closed.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Toast.makeText(activity, R.string.switch_portrait, Toast.LENGTH_SHORT).show();
                    } else {
                        ((MainActivity) activity).openMenu();
                    }
                }
            }
        });
        // The adapter starts with no data; rows appear only after a successful reply.
        demoAdapter = new DemoAdapter(getActivity());
        demoDevice.setAdapter(demoAdapter);
    }

    /**
     * Has no threadMode, so EventBus calls it on the posting thread; the adapter update is
     * therefore handed to BitdogInterface.post instead of being done inline.
     */
    @Subscribe
    public void requestDemoDeviceList(DemoDeviceList demoDeviceList) {
        if (null == demoDeviceList) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("DemoActivity----demoList----- %s", demoDeviceList).print();
        // Events for other commands are ignored. Result code 0 is success; any other code ends the
        // refresh as failed after 1000 ms and goes to handleError.
        if ( demoDeviceList.getCmd() == 2040) {
            if (demoDeviceList.getResultCode() == 0) {
                dismissProgressDialog();
                // Ends the pull-to-refresh animation as successful after a 500 ms delay.
                refreshLayout.finishRefresh(500,true);
                demoInfos = demoDeviceList.getDemoInfos();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list leaves the adapter showing whatever data it already
                        // had.
                        if (demoInfos != null && demoInfos.size() > 0) {
                            demoAdapter.setData(demoInfos);
                            demoAdapter.notifyDataSetChanged();
                        }
                    }
                }, 3);

            } else {
                refreshLayout.finishRefresh(1000,false);
                handleError(demoDeviceList.getResultCode(), demoDeviceList.getCmd(), demoDeviceList.getErrMsg());
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
