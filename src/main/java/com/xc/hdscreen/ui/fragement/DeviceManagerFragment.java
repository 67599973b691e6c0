/*
 * Shows the user's device groups as a six-column tree list and lets them reorder, rename and
 * delete groups, or pick devices for playback. Requests go out through BitdogInterface.exec, and
 * their outcomes come back as EventBus events: DataKey for list loads and Result for edits.
 * loadData picks a list command and may draw the cached list first. getGroupDevice and loadCache
 * then filter the groups and push them into the adapter. When arguments carry a playing list, the
 * fragment switches from editing to choosing, and its action button returns the chosen devices to
 * the host activity.
 */
package com.xc.hdscreen.ui.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.WorkContext;
import com.gzch.lsplat.work.mode.ChannelInfoEntity;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.Group;
import com.gzch.lsplat.work.mode.event.DataKey;
import com.gzch.lsplat.work.mode.event.GroupList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.LoginResult;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.EventClientRequestManager;
import com.xc.hdscreen.helper.SimpleItemTouchCallback;
import com.xc.hdscreen.ui.activity.AddDevicePlayActivity;
import com.xc.hdscreen.ui.activity.DirectAddDeviceActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.EasyPopup;
import com.xc.hdscreen.widget.pop.EditPopup;
import com.xc.hdscreen.widget.pop.LoginOutPop;
import com.xc.hdscreen.widget.treerecycle.factory.BaseRecyclerAdapter;
import com.xc.hdscreen.widget.treerecycle.factory.TreeRecyclerAdapter;
import com.xc.hdscreen.widget.treerecycle.item.TreeItem;
import com.xc.hdscreen.widget.treerecycle.item.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DeviceManagerFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "DeviceManagerFragment";

    /**
     * Name of the private SharedPreferences file opened in initView.
     */
    private static final String SAVE_DATA_KEY = "devmanagerdatakey";
    /**
     * Of these modes, only TYPE_PRE_VIEW, TYPE_PLAY_BACK and TYPE_VR change behaviour: they put
     * the list into choose mode and pick the list command and request params. Any other value,
     * including 0 when the argument is absent, behaves like TYPE_COMMON.
     */
    public static final int TYPE_PRE_VIEW = 1;//预览
    public static final int TYPE_PLAY_BACK = 2;//回放
    public static final int TYPE_DIRECT = 3;//直连
    public static final int TYPE_VR = 4;//VR
    public static final int TYPE_SN = 5;//序列号
    public static final int TYPE_SN_VR = 6;//序列号VR
    public static final int TYPE_COMMON = 10;//公共的，全部设备，不需要选择


    private SharedPreferences sp;

    private TitleView titleView;
    private TreeRecyclerAdapter adapter;
    private RecyclerView device_list;
    /**
     * Item and adapter position recorded by the long-press listener. The move listener compares
     * pressPos with the drag's start position, and completeGroupSort falls back to treeItem's
     * group when the target has no usable position.
     */
    private TreeItem treeItem;
    private int pressPos;
    /**
     * Last group list read on a successful load event.
     */
    private GroupList groupList;
    /**
     * Devices already playing, passed in through the "playings" argument; a non-null list turns on
     * choose mode.
     */
    private List<EqupInfo> playings;

    private SimpleItemTouchCallback simpleItemTouchCallback;
    private ItemTouchHelper helper;
    private FrameLayout addDevice;
    private EasyPopup addDevicePopup;
    private LoginOutPop loginOutPop;
    private EditPopup editPopup;
    /**
     * Group targeted by the latest modify or delete event; the confirm click acts on it.
     */
    private Group group;
    private TextView playActionTextView;
    private ImageView img;

    /**
     * Stays TYPE_COMMON unless arguments are supplied, and decides both the list command and the
     * choose behaviour.
     */
    private int startMode = TYPE_COMMON;

    /**
     * Set by showLogoutPop or showEditPop just before its popup opens, so the shared confirm
     * button knows which action to take.
     */
    private int type;//1  删除 2编辑

    /**
     * Opens AddDevicePlayActivity for a result, passing the mode as "resource_type". Because of
     * the cast, playings must be an ArrayList or null, otherwise a ClassCastException is thrown.
     */
    public static void start(Fragment start, int type, List<EqupInfo> playings, int requestCode) {
        Intent intent = new Intent(start.getContext(), AddDevicePlayActivity.class);
        intent.putExtra("resource_type", type);
        intent.putExtra("playings", (ArrayList) playings);

        start.startActivityForResult(intent, requestCode);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so layout params from a container are not applied
        // to the root.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_device_manager, null);
        // The guard keeps a recreated view from registering a second time, which EventBus rejects
        // while the earlier registration is still live.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView(view);
        return view;
    }

    @Subscribe
    public void loginEvent(LoginResult loginResult) {
        if (loginResult != null) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (loginResult.getLoginOk() == 0)//未登录
                        return;
                    if (adapter != null) {
                        adapter.clear();
                    }
                }
            }, 3);

        }
    }

    private void initView(View view) {
        // The fragment must be attached here, since getActivity() is dereferenced directly.
        sp = getActivity().getSharedPreferences(SAVE_DATA_KEY, Context.MODE_PRIVATE);

        titleView = view.findViewById(R.id.title);
        device_list = view.findViewById(R.id.device_list);
        addDevice = view.findViewById(R.id.add_device);
        addDevice.setOnClickListener(this);
        playActionTextView = view.findViewById(R.id.action_text);

        view.findViewById(R.id.search_layout).setOnClickListener(this);
        img = view.findViewById(R.id.img);
        img.setImageResource(R.drawable.device_manager_icon_add_3x);

        titleView.setTitle(R.string.dev_manager);
        titleView.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        titleView.setRightImg(R.drawable.icon_edit_right_3x);

        // The menu button only opens the drawer when the host is MainActivity and the screen is in
        // portrait; in landscape it shows a toast and does nothing else.
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof MainActivity) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Toast.makeText(activity, R.string.switch_portrait, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ((MainActivity) activity).openMenu();
                    }
                }
            }
        });
        // The title bar toggles edit mode. The right icon turns editing on and shows a cancel
        // label, and tapping that label turns editing off and restores the icon.
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.setNeedEditor(true);
                    titleView.setTitleRightText(R.string.cancel);
                }
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.setNeedEditor(false);
                    titleView.setRightImg(R.drawable.icon_edit_right_3x);
                }
            }
        });
        try {
            // The list is built in a try block. If construction throws, adapter may still be null
            // when the listeners below are attached.
            device_list.setLayoutManager(new MyGridLayoutManager(getContext(), 6));
            device_list.setItemAnimator(new DefaultItemAnimator());
            adapter = new TreeRecyclerAdapter();
            simpleItemTouchCallback = new SimpleItemTouchCallback(adapter);
            adapter.setNeedChoose(false);
            // Dragging starts enabled for the plain management mode; choose mode turns it off
            // further down.
            simpleItemTouchCallback.setCanDrag(true);
            helper = new ItemTouchHelper(simpleItemTouchCallback);
            helper.attachToRecyclerView(device_list);

            device_list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning false leaves the long press unconsumed, so the ItemTouchHelper can still begin
        // a drag from it.
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(ViewHolder holder, int pos) {

                KLog.getInstance().e("DeviceManagerActivity----onItemLongClick position= %s", pos).print();
                KLog.getInstance().e("----onItemLongClick treeItem= %s", adapter.getItemManager().getItem(pos)).print();
                treeItem = adapter.getItemManager().getItem(pos);
                pressPos = pos;
                return false;
            }
        });
        // After a drop, the sort request is chosen by toPos: 0 sends a group sort, 1 a device sort
        // and 2 a channel sort. Any other value, or a drag whose start equals the long-pressed
        // position, sends nothing.
        adapter.setOnItemMoveListener(new BaseRecyclerAdapter.OnItemMoveListener() {
            @Override
            public void onMoveChange(TreeItem fromItem, int fromPos, TreeItem toItem, int toPos) {

                if (pressPos != fromPos) {

                    KLog.getInstance().e("DeviceManagerActivity----type= %s", toPos).print();

                    if (toPos == 0) {
                        completeGroupSort(fromItem, toItem);
                    } else if (toPos == 1) {

                        completeDeviceSort(fromItem, toItem);
                    } else if (toPos == 2) {
                        completeChannelSort(fromItem, toItem);
                    }


                }
            }
        });

        // With no arguments the fragment stays in management mode. If arguments exist but carry no
        // playing list, it returns early, leaving the title visible and dragging on even when a
        // startMode was read.
        Bundle bundle = getArguments();

        if (bundle != null) {

            startMode = bundle.getInt("startMode");
            playings = (List<EqupInfo>) bundle.getSerializable("playings");
            if (playings == null) {
                return;
            }

            titleView.setVisibility(View.GONE);
            adapter.setPlayingList(playings);

            // In VR mode only one device may be chosen.
            if (startMode == TYPE_VR) {

                adapter.setChooseMax(1);
            }

            // Choose mode hides editing and reuses the add button as the action button. Its label
            // reads preview for TYPE_PRE_VIEW and TYPE_VR, and playback for TYPE_PLAY_BACK.
            if (startMode == TYPE_PRE_VIEW || startMode == TYPE_PLAY_BACK || startMode == TYPE_VR) {
                int actionText = R.string.add_device;

                if (startMode == TYPE_PRE_VIEW) {
                    actionText = R.string.preview;
                } else if (startMode == TYPE_PLAY_BACK) {
                    actionText = R.string.playback_action;
                } else if (startMode == TYPE_VR) {
                    actionText = R.string.preview;
                }

                playActionTextView.setText(actionText);
                adapter.setNeedChoose(true);
                simpleItemTouchCallback.setCanDrag(false);

                img.setImageResource(R.drawable.icon_preview_action_3x);
                // Replaces the popup click handler. The chosen list is wrapped in a Bundle under
                // "choose_device_list_key", stored in the result Intent under the same key,
                // returned with RESULT_OK, and then the host activity finishes.
                addDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<EqupInfo> list = adapter.getChooseList();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("choose_device_list_key", (Serializable) list);
                        intent.putExtra("choose_device_list_key", bundle);

                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
            } else {
                simpleItemTouchCallback.setCanDrag(true);
            }
        }
    }

    //分类拖动排序完成
    private void completeGroupSort(TreeItem fromItem, TreeItem toItem) {
        // Both items must hold Group data, or the casts throw.
        Group group = (Group) toItem.getData();
        Group fromgroup = (Group) fromItem.getData();

        // The target group's position string decides the request. If it is missing or below 1, the
        // long-pressed group's id is sent with order "1". Otherwise the target's id is sent with
        // the source's position. For example, a target at "3" and a source at "5" send new_order
        // "5" with the target's cate_id.
        int newOrder = -1;
        if (group.getGroupPosition() != null) {
            newOrder = Integer.parseInt(group.getGroupPosition());
        }
        String order = "1";
        String id;
        if (newOrder < 1) {
            id = ((Group) treeItem.getData()).getGroupId();
        } else {
            String fromPosition = fromgroup.getGroupPosition();
            id = group.getGroupId();

            // 来源位置为空且目标分组ID存在时保持默认顺序1
            if (fromPosition != null || id == null) {
                // The order stays "1" only when the source position is null and the target id is
                // not.
                order = fromPosition;
            }
        }

        // A return of 0 means the request was accepted. The progress dialog then stays up until
        // completeSort receives the Result for this command.
        int ret = BitdogInterface.getInstance().exec(2043,
                String.format("{\"new_order\":\"%s\",\"cate_id\":\"%s\"}", order, id),
                1).getExecResult();

        if (ret == 0) {
            showProgressDialog();
        }
    }

    //设备分类拖动排序完成
    private void completeDeviceSort(TreeItem fromItem, TreeItem toItem) {

        // The device id and category both come from the drop target. The order comes from the
        // dragged item: "1" when it is a Group or holds no data, its order_num when it is an
        // EqupInfo, and any other type aborts without a request.
        EqupInfo equpInfo = (EqupInfo) toItem.getData();
        String id = equpInfo.getEqupId();
        String fromId = equpInfo.getCateId();
        String newOrder = "1";
        if (fromItem.getData() instanceof Group || fromItem.getData() == null) {
            newOrder = "1";
        } else if (!(fromItem.getData() instanceof EqupInfo)) {
            return;
        } else {
            newOrder = ((EqupInfo) fromItem.getData()).getOrder_num();
        }
        // The ids are placed into the JSON string as they are, without escaping.
        int ret = BitdogInterface.getInstance().exec(2044,
                String.format("{\"device_id\":\"%s\",\"cate_id\":\"%s\",\"order_num\":\"%s\"}", id, fromId, newOrder),
                1).getExecResult();
        if (ret == 0) {
            showProgressDialog();
        }

    }

    //通道拖动排序完成
    private void completeChannelSort(TreeItem fromItem, TreeItem toItem) {
        // Works like the device sort, but it is keyed by the target's device id and channel
        // number, and only a ChannelInfoEntity source supplies an order_num.
        ChannelInfoEntity channelInfoEntity = (ChannelInfoEntity) toItem.getData();
        String id = channelInfoEntity.getDevice_id();
        String channel = String.valueOf(channelInfoEntity.getChannel());
        String newOrder = "1";
        if (fromItem.getData() instanceof Group || fromItem.getData() == null) {
            newOrder = "1";
        } else if (!(fromItem.getData() instanceof ChannelInfoEntity)) {
            return;
        } else {
            newOrder = String.valueOf(((ChannelInfoEntity) fromItem.getData()).getOrder_num());
        }
        int ret = BitdogInterface.getInstance().exec(2045,
                String.format("{\"device_id\":\"%s\",\"channel\":\"%s\",\"order_num\":\"%s\"}", id, channel, newOrder),
                1).getExecResult();
        if (ret == 0) {
            showProgressDialog();
        }
    }


    @Subscribe
    public void completeSort(Result result) {

        if (result == null) {
            dismissProgressDialog();
            return;
        }

        KLog.getInstance().e("DeviceManagerActivity----completeSort result = %s", result).print();
        if (result.getCmd() == 2043 || result.getCmd() == 2044
                || result.getCmd() == 2045) {

            dismissProgressDialog();
            // On success the list is reloaded straight from the server, skipping the cache. On
            // failure the cached list is drawn again, which puts back the pre-drag order, and the
            // error is reported.
            if (result.getExecResult() == 0) {
                loadData(false);
            } else {
                loadData();
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume. onShow does the same, so a tab switch that triggers both
        // loads twice.
        loadData();
    }

    private void loadData() {
        loadData(true);
    }

    /**
     * For example, when logged in with startMode TYPE_PLAY_BACK, the command is 2014 and the cache
     * key is "group_device_data_work2014". need_cache is "1" when needCache is set, and
     * need_direct is "1" only when WorkContext.CONTEXT_APP is 2.
     */
    private void loadData(boolean needCache) {

        int CMD_TYPE;

        // The login flag is compared as the string "true"; any other value, including null, uses
        // the logged-out command 2052.
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            if (startMode == TYPE_PRE_VIEW) {
                CMD_TYPE = 2016;
            } else if (startMode == TYPE_VR) {

                CMD_TYPE = 2015;
            } else {
                CMD_TYPE = 2014;
            }
        } else {
            CMD_TYPE = 2052;
        }

        String GROUP_DATA_KEY_TAG = "group_device_data_work" + CMD_TYPE;
        Object obj = BitdogInterface.getInstance().getData(GROUP_DATA_KEY_TAG);


        String params = "";

        // Params are only filled when a cached object already exists under the key. On a first
        // load the command is sent with an empty params string.
        if (obj != null) {

            if (startMode == TYPE_PRE_VIEW) {
                params = String.format("{\"need_cache\":\"%s\",\"need_direct\":\"%s\"}", needCache ? "1" : "0", "1");
            } else if (startMode == TYPE_PLAY_BACK) {
                params = String.format("{\"need_cache\":\"%s\",\"need_direct\":\"%s\"}", needCache ? "1" : "0", WorkContext.CONTEXT_APP == 2 ? "1" : "0");
            }else{
                params = String.format("{\"need_cache\":\"%s\"}", needCache ? "1" : "0");
            }

            // The logged-out command never draws its cache first.
            if (needCache && CMD_TYPE != 2052) {
                // 先加载缓存数据
                loadCache(GROUP_DATA_KEY_TAG);
            }
        }

        // The execution result is ignored here. The list arrives later through a DataKey event
        // handled by getGroupDevice.
        BitdogInterface.getInstance().exec(CMD_TYPE, params, 1);
    }

    /**
     * Reads the list stored under key, drops one special group depending on the mode, adds the
     * separator row, and hands the groups to the adapter. The adapter refresh is then posted as a
     * separate task.
     */
    private void loadCache(String key) {

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {

                GroupList groupList = (GroupList) BitdogInterface.getInstance().getData(key);
                KLog.getInstance().d("DeviceManagerActivity groupList = %s", groupList).print();

                boolean isFilter = false;


                // In playback mode the first group with id "-1" is removed. Only a copy of the
                // list is filtered, and that copy then replaces the stored groups.
                if (startMode == TYPE_PLAY_BACK) {

                    if (groupList != null && groupList.getGroups() != null) {
                        List<Group> chilerList3 = new ArrayList<>();
                        chilerList3.addAll(groupList.getGroups());
                        for (Iterator<Group> it3 = chilerList3.iterator(); it3.hasNext(); ) {
                            Group group1 = it3.next();
                            if (group1 != null && "-1".equals(group1.getGroupId())) {
                                it3.remove();
                                break;
                            }
                        }

                        groupList.setGroups(chilerList3);

                        if (adapter != null) {
                            adapter.updateData(addBlankView(groupList));
                            isFilter = true;
                        }


                    }
                }


                // In VR mode the first group with id "-2" is removed in the same way.
                if (startMode == TYPE_VR) {

                    if (groupList != null && groupList.getGroups() != null) {
                        List<Group> chilerList3 = new ArrayList<>();
                        chilerList3.addAll(groupList.getGroups());
                        for (Iterator<Group> it3 = chilerList3.iterator(); it3.hasNext(); ) {
                            Group group1 = it3.next();
                            if (group1 != null && "-2".equals(group1.getGroupId())) {
                                it3.remove();
                                break;
                            }
                        }

                        groupList.setGroups(chilerList3);

                        if (adapter != null) {
                            adapter.updateData(addBlankView(groupList));
                            isFilter = true;
                        }


                    }
                }


                // isFilter only tracks whether a filtered update already ran, so other modes, or a
                // filter step with no adapter, still push the unfiltered list once.
                if (!isFilter) {
                    if (adapter != null) {
                        adapter.updateData(addBlankView(groupList));
                    }
                }

                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();

                        }
                    }
                }, 3);
            }
        }, 1);
    }

    @Subscribe
    public void getGroupDevice(DataKey datakey) {
        if (datakey == null) return;
        KLog.getInstance().d("DeviceManagerActivity datakey = %s", datakey).print();
        if (datakey.getCmd() != 2052
                && datakey.getCmd() != 2015
                && datakey.getCmd() != 2016
                && datakey.getCmd() != 2014) {
            return;
        }
        if (datakey.getResultCode() == 0) {


            groupList = (GroupList) BitdogInterface.getInstance().getData(datakey.getKEY());
            loadCache(datakey.getKEY());
        } else {

            // For the logged-out command with result 20003, the list is emptied and no error is
            // shown.
            if (datakey.getCmd() == 2052 && datakey.getResultCode() == 20003) {

                // Unlike loadCache, this path uses adapter without a null check.
                adapter.updateData(new ArrayList<Group>());
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();

                    }
                }, 3);
                return;
            }

            handleError(datakey.getResultCode(), datakey.getCmd(), datakey.getErrMsg());
        }
    }

    /**
     * Rebuilds the group list: existing separator groups are dropped, and one new separator is
     * added right after any group whose id is "1". For example, [A(id "1"), separator, B] becomes
     * [A, separator, B]. The new list is written back into groupList and returned, or null when
     * there are no groups.
     */
    private List<Group> addBlankView(GroupList groupList) {


        List<Group> groupLists = groupList.getGroups();
        Group emptyGroup = new Group();
        emptyGroup.setLine(true);

        if (groupList.getGroups() != null) {
            groupLists = new ArrayList<>();
            List<Group> groups = groupList.getGroups();
            for (Group group1 : groups) {
                if (!group1.isLine()) {
                    groupLists.add(group1);
                }
                if ("1".equals(group1.getGroupId())) {

                    // The same emptyGroup instance is reused if more than one group has id "1".
                    groupLists.add(emptyGroup);
                }
            }

            groupList.setGroups(groupLists);
        }


        return groupLists;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.add_device:
                showAddDevicePop();
                break;
            // Each popup row closes the popup after launching. The wifi, serial and AP rows send
            // logged-out users to login instead.
            case R.id.lan_search_rel://局域网搜索
                Action.startShakeActivity(getActivity());
                addDevicePopup.dismiss();
                break;
            case R.id.wifi_add_rel://WiFi添加
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    Action.startAddDeviceByWifiActivity(getActivity(), 2);
                } else {
                    Action.startLoginActivity(getActivity());
                }
                addDevicePopup.dismiss();
                break;

            case R.id.serial_add_rel://序列号连接
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    Action.startQRActivity(getActivity(), 478);
                } else {
                    Action.startLoginActivity(getActivity());
                }
                addDevicePopup.dismiss();
                break;

            case R.id.ap_add_rel://AP添加
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    Action.startSearchLocalDeviceActivity(getActivity());
                } else {
                    Action.startLoginActivity(getActivity());
                }
                addDevicePopup.dismiss();
                break;

            case R.id.ip_address_add_rel:

                intent = new Intent(getContext(), DirectAddDeviceActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                addDevicePopup.dismiss();
                break;

            // A single confirm button serves both popups, and type picks the action. An unchanged
            // name only closes the edit popup, while a changed one sends a rename.
            case R.id.sure://确认删除或编辑分组
                if (type == 1) {
                    deleteGroup(group.getGroupId());
                    loginOutPop.dismiss();
                } else if (type == 2) {
                    String name = editPopup.getEditText();
                    if (group.getGroupName().equals(name)) {
                        editPopup.dismiss();
                        return;
                    } else {
                        upDateGroupName(name, group.getGroupId());
                        editPopup.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * A return of 0 shows the progress dialog, which updateGroupName clears when the Result for
     * this command arrives.
     */
    private void deleteGroup(String groupId) {
        int ret = BitdogInterface.getInstance().exec(2019,
                String.format("{\"cate_id\":\"%s\"}", groupId),
                1).getExecResult();
        if (ret == 0) {
            showProgressDialog();
        }
    }

    private void upDateGroupName(String name, String id) {

        // 名称由用户输入，需转义后再拼入JSON
        int ret = BitdogInterface.getInstance().exec(2018,
                String.format("{\"cate_name\":%s,\"cate_id\":\"%s\"}", JSONObject.quote(name), id),
                1).getExecResult();

        // As with delete, the dialog waits for updateGroupName to receive the rename Result.
        if (ret == 0) {

            showProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClientRequestManager manager) {
        if (manager.getAction().equals("group_modify")) {
            group = (Group) manager.getObject();
            showEditPop();
        }else if (manager.getAction().equals("group_delete")) {
            group = (Group) manager.getObject();
            showLogoutPop();
        }
    }

    /**
     * Builds a new confirmation popup each time and routes its confirm click to onClick with type
     * 1.
     */
    private void showLogoutPop() {
        if (group == null) return;
        type = 1;
        loginOutPop = (LoginOutPop) new LoginOutPop(getContext())
                .createPopup();
        loginOutPop.setContentText(getString(R.string.ensuredeletegroup)).sureTextOnClickListener(this);
        loginOutPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * The edit field is prefilled with the current group name, so confirming without typing
     * changes nothing.
     */
    private void showEditPop() {
        if (group == null) return;
        type = 2;
        editPopup = (EditPopup) new EditPopup(getContext()).createPopup();
        editPopup.setTitleText(getString(R.string.edit_group_name)).setNameEdit(group.getGroupName());
        editPopup.setEditHint(getString(R.string.input_channel_name));
        editPopup.sureTextOnClickListener(this);
        editPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * The popup is rebuilt on every tap. The wifi, AP and serial rows are only shown when logged
     * in, while LAN search and IP entry always stay visible.
     */
    private void showAddDevicePop() {
        addDevicePopup = new EasyPopup(getContext())
                .setContentView(R.layout.add_device_pop, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_bottom)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .createPopup();
        LinearLayout lan_search_rel = (LinearLayout) addDevicePopup.getView(R.id.lan_search_rel);
        LinearLayout wifi_add_rel = (LinearLayout) addDevicePopup.getView(R.id.wifi_add_rel);
        LinearLayout ap_add_rel = (LinearLayout) addDevicePopup.getView(R.id.ap_add_rel);
        LinearLayout serial_add_rel = (LinearLayout) addDevicePopup.getView(R.id.serial_add_rel);
        LinearLayout ip_address_add_rel = (LinearLayout) addDevicePopup.getView(R.id.ip_address_add_rel);
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            wifi_add_rel.setVisibility(View.VISIBLE);
            ap_add_rel.setVisibility(View.VISIBLE);
            serial_add_rel.setVisibility(View.VISIBLE);
        } else {
            wifi_add_rel.setVisibility(View.GONE);
            ap_add_rel.setVisibility(View.GONE);
            serial_add_rel.setVisibility(View.GONE);
        }
        wifi_add_rel.setOnClickListener(this);
        ap_add_rel.setOnClickListener(this);
        serial_add_rel.setOnClickListener(this);
        lan_search_rel.setOnClickListener(this);
        ip_address_add_rel.setOnClickListener(this);
        addDevicePopup.showAtAnchorView(getActivity().findViewById(android.R.id.content), 4, 0);
    }


    @Subscribe
    public void updateGroupName(Result result) {

        if (result == null) {
            dismissProgressDialog();
            return;
        }

        if (result.getCmd() == 2018) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                loadData();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.ToastMessage(getActivity(), getString(R.string.edit_group_ok));
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 2019) {

            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                loadData();

                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        adapter.notifyDataSetChanged();

                    }
                }, 3);

            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        loadData();
    }

    @Override
    public void onHide() {
        super.onHide();
        if (adapter != null) {
            adapter.setNeedEditor(false);
            titleView.setRightImg(R.drawable.icon_edit_right_3x);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * The grid uses six spans. Layout exceptions are printed rather than thrown, so a failed pass
     * does not crash the app, and predictive item animations are switched off.
     */
    class MyGridLayoutManager extends GridLayoutManager {

        public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public MyGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }


}
