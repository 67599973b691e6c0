/*
 * Device-selection screen opened for a result from a Fragment: start passes in one EqupInfo and
 * the list of playing devices, the screen shows that device in a six-column tree grid with
 * choosing enabled, and the title's right text returns the adapter's chosen list. Drag handling
 * comes from ItemTouchHelper with SimpleItemTouchCallback on the same adapter. The add-device
 * popup built by showAddDevicePop routes its buttons to onClick, which opens add-device screens,
 * or login when the "islogin" data is not "true".
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.helper.SimpleItemTouchCallback;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.widget.pop.EasyPopup;
import com.xc.hdscreen.widget.treerecycle.factory.TreeRecyclerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SingDeviceManagerActivity extends BaseActivity implements View.OnClickListener {
    private static boolean isFirstEnter = true;
    private TitleView mDeviceManagerTitle;
    private EqupInfo device;
    private RecyclerView mDeviceRecycle;
    private TreeRecyclerAdapter adapter;
    private ItemTouchHelper helper;
    private EasyPopup groupPopup;
    private EasyPopup addDevicePopup;
    private boolean isFirst = true;
    public static final String MANAGER_DEVICE_KEY = "manager_device_key";
    public static final String CHOOSE_DEVICE_KEY = "choose_device_list_key";
    private List<EqupInfo> playings;

    /**
     * Both extras are stored as Serializable; playings is cast to ArrayList, so the caller has to
     * pass an ArrayList or null. The code comes back to the fragment's onActivityResult.
     */
    public static void start(Fragment fragment, EqupInfo device, List<EqupInfo> playings, int code){
        Intent intent = new Intent(fragment.getContext(), SingDeviceManagerActivity.class);
        intent.putExtra(MANAGER_DEVICE_KEY, device);
        intent.putExtra("playings", (ArrayList<EqupInfo>)playings);
        fragment.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_manager);
        initView();
    }

    private void initView(){
        mDeviceManagerTitle = findViewById(R.id.title);
        mDeviceRecycle = findViewById(R.id.device_list);
        findViewById(R.id.add_device).setVisibility(View.GONE);
        mDeviceManagerTitle.setTitle(getString(R.string.dev_manager));
        mDeviceManagerTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDeviceRecycle.setLayoutManager(new GridLayoutManager(this, 6));
        mDeviceRecycle.setItemAnimator(new DefaultItemAnimator());
        adapter = new TreeRecyclerAdapter();
        // Choosing is off while the extras are loaded and is switched on once they have been
        // applied.
        adapter.setNeedChoose(false);

        Intent intent = getIntent();
        if(null != intent){
            if(intent.hasExtra(MANAGER_DEVICE_KEY)){
                //单屏配置
                device = (EqupInfo) intent.getSerializableExtra(MANAGER_DEVICE_KEY);
                List<EqupInfo> list = new ArrayList<>();
                list.add(device);
                adapter.updateData2(list);
            }
            if(intent.hasExtra("playings")){
                // The playing list is handed to the adapter after the device data has been set.
                playings = (List<EqupInfo>) intent.getSerializableExtra("playings");
                adapter.setPlayingList(playings);
            }
        }

        adapter.setNeedChoose(true);
        mDeviceManagerTitle.setTitleRightText(getString(R.string.sure));
        mDeviceManagerTitle.setRightTextOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The chosen list goes into a Bundle, and that Bundle is the extra under
                // CHOOSE_DEVICE_KEY, so the receiver must call getBundleExtra and then
                // getSerializable with the same key.
                List<EqupInfo> list = adapter.getChooseList();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(CHOOSE_DEVICE_KEY, (Serializable) list);
                intent.putExtra(CHOOSE_DEVICE_KEY, bundle);
                setResult(RESULT_OK ,intent);
                finish();
            }
        });

        //创建item touch帮助类
        helper = new ItemTouchHelper(new SimpleItemTouchCallback(adapter));
        // The helper and the grid share one adapter instance, so the touch callback works on the
        // data the grid shows.
        helper.attachToRecyclerView(mDeviceRecycle);
        mDeviceRecycle.setAdapter(adapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_device:
                groupPopup.dismiss();
                showAddDevicePop();
                break;
            case R.id.lan_search_rel: //snp搜索
                // Each add option except IP address needs the "islogin" data to equal "true" and
                // otherwise opens login; the popup is dismissed in every case.
                if ("true".equals(BitdogInterface.getInstance().getData("islogin")))
                    Action.startShakeActivity(this);
                else {
                    Action.startLoginActivity(this);
                }
                addDevicePopup.dismiss();
                break;

            case R.id.wifi_add_rel: //Wifi添加
                if ("true".equals(BitdogInterface.getInstance().getData("islogin")))
                    Action.startAddDeviceByWifiActivity(this, 2);
                else {
                    Action.startLoginActivity(this);
                }
                addDevicePopup.dismiss();
                break;
            case R.id.ap_add_rel: //AP配置
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    Action.startSearchLocalDeviceActivity(this);
                } else {
                    Action.startLoginActivity(this);
                }
                addDevicePopup.dismiss();
                break;
            case R.id.serial_add_rel:
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    //序列号
                    Action.startQRActivity(this, 478);
                } else {
                    Action.startLoginActivity(this);
                }

                addDevicePopup.dismiss();
                break;
            case R.id.ip_address_add_rel: //IP地址配置
                // IP-address entry skips the login check and opens DirectAddDeviceActivity with
                // type 1.
                Intent intent = new Intent(this, DirectAddDeviceActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);

                addDevicePopup.dismiss();
                break;
        }
    }

    private void showAddDevicePop() {
        // A new popup is built on each call and replaces addDevicePopup, which the onClick cases
        // dismiss.
        addDevicePopup = new EasyPopup(this)
                .setContentView(R.layout.add_device_pop, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_bottom)
                //是否允许点击PopupWindow之外的地方消失
                .setFocusAndOutsideEnable(true)
                //设置半透明
                .setBackgroundDimEnable(true)
                //半透明的透明度
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .createPopup();

        //在指定控件位置弹出
        addDevicePopup.showAtAnchorView(findViewById(R.id.device_manager_rel), 4, 0);
        // The buttons are looked up in the popup after it is shown, and every one of them routes
        // to this activity's onClick.
        RelativeLayout lanSearchBtn = (RelativeLayout) addDevicePopup.getView(R.id.lan_search_rel);
        RelativeLayout wifiAddBtn = (RelativeLayout) addDevicePopup.getView(R.id.wifi_add_rel);
        RelativeLayout apAddBtn = (RelativeLayout) addDevicePopup.getView(R.id.ap_add_rel);
        RelativeLayout serialAddBtn = (RelativeLayout) addDevicePopup.getView(R.id.serial_add_rel); //序列号
        RelativeLayout ipAddBtn = (RelativeLayout) addDevicePopup.getView(R.id.ip_address_add_rel); //IP地址配置
        lanSearchBtn.setOnClickListener(this);
        wifiAddBtn.setOnClickListener(this);
        apAddBtn.setOnClickListener(this);
        serialAddBtn.setOnClickListener(this);
        ipAddBtn.setOnClickListener(this);
    }


}
