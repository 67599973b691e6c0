/*
 * Lists the account's device groups and lets the user pick one, in a mode taken from the
 * check_type extra. In CHANGE_DEVICE_GROUP mode, confirming sends command 2032 to move the device
 * equip_id into the chosen group, and the result is set once the reply arrives. In
 * CHOOSE_DEVICE_GROUP mode the choice is returned at once with its name and id. Groups are fetched
 * with command 2013 and arrive as a GroupList event. The add row opens an EditPopup whose confirm
 * sends command 2020 and, on success, refetches the list.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.Group;
import com.gzch.lsplat.work.mode.event.GroupList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.DeviceGroupEditAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.EditPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 选择或修改设备分组
 */
public class ChooseGroupActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout addNewGroupLayout;
    private RecyclerView mEditDeviceGroupRecy;

    private DeviceGroupEditAdapter adapter;
    /**
     * Replaced by each successful GroupList reply. chooseGroup and changGroup index into it with
     * the adapter's chosen position.
     */
    private List<Group> groups = new ArrayList<>();

    /**
     * Result extra keys: the chosen group name and, in choose mode, the group id.
     */
    public static final String CHANGE_GROUP_KEY = "change_group_only";
    public static final String CATE_ID = "cate_Id";

    public static final int CHANGE_DEVICE_GROUP = 1;
    public static final int CHOOSE_DEVICE_GROUP = 2;
    public static final int EDIT_DEVICE_GROUP = 0;

    /**
     * Mode from the check_type extra. -1 means the extra is missing.
     */
    private int TYPE_CLASS = -1;

    private EditPopup editPopup;
    private String cateId;
    private String newGroupName = "";
    private String change_groupName;

    /**
     * Device id from the equip_id extra, inserted into the 2032 request.
     */
    private String euqiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_group);
        requestDeviceGroup();
        initView();
    }

    /**
     * Sends command 2013. The progress dialog is shown only if the call is accepted, and it is
     * closed when the GroupList event arrives.
     */
    private void requestDeviceGroup() {
        Result result = BitdogInterface.getInstance().exec(2013, "", 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * A null event only closes the dialog. Code 0 stores the groups and applies them through
     * BitdogInterface.post with 3. Any other code goes to handleError with the event's message.
     */
    @Subscribe
    public void requestDeviceGroup(GroupList result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getResultCode() == 0) {
            dismissProgressDialog();
            groups = result.getGroups();
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setData(groups);
                }
            }, 3);
        }else{
            handleError(result.getResultCode(), result.getCmd(), result.getErrMsg());
        }

    }
    /**
     * In change mode, the row whose name equals the group_name extra is preselected. If names
     * repeat, the last match wins, and with no match the adapter keeps its current position. In
     * every other mode the first row is preselected. For example, groups [A, B, A] with name A
     * select index 2.
     */
    private void setData(List<Group> list) {
        adapter.setData(list);
        if (TYPE_CLASS == CHANGE_DEVICE_GROUP) {
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(newGroupName) && newGroupName.equals(list.get(i).getGroupName())) {
                    adapter.setChoosePosition(i);
                }
            }
        } else {
            adapter.setChoosePosition(0);
        }
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        Intent intent = getIntent();
        // finish() only schedules closing, so the rest of this method still runs when the mode is
        // -1.
        TYPE_CLASS = intent.getIntExtra("check_type", -1);
        if (TYPE_CLASS == -1) {
            finish();
        }
        TitleView mTitle = (TitleView) findViewById(R.id.choose_group_title);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addNewGroupLayout = (RelativeLayout) findViewById(R.id.put_new_group);
        mEditDeviceGroupRecy = (RecyclerView) findViewById(R.id.device_list);
        mEditDeviceGroupRecy.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mEditDeviceGroupRecy.setItemAnimator(new DefaultItemAnimator());
        adapter = new DeviceGroupEditAdapter(this);
        switch (TYPE_CLASS) {
            case CHANGE_DEVICE_GROUP:
                newGroupName = intent.getStringExtra("group_name");
                euqiId = intent.getStringExtra("equip_id");
                mTitle.setTitle(getString(R.string.choose_group_s));
                mTitle.setTitleRightText(getString(R.string.sure));

                mTitle.setRightTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changGroup();
                    }
                });
                break;
            case CHOOSE_DEVICE_GROUP:
                euqiId = intent.getStringExtra("equip_id");
                mTitle.setTitle(getString(R.string.choose_group_s));
                mTitle.setTitleRightText(getString(R.string.sure));

                mTitle.setRightTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseGroup();
                    }
                });
                break;
        }
        mEditDeviceGroupRecy.setAdapter(adapter);
        addNewGroupLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.put_new_group:
                showEditPop();
                break;
            // Confirm button of the EditPopup, wired in showEditPop. An empty name shows a toast
            // and leaves the popup open.
            case R.id.sure:
                String value = editPopup.getEditText();
                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(this, R.string.input_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                createNewGroup(value);
                editPopup.dismiss();
                break;
        }
    }


    /**
     * Builds a new popup on each tap, replacing the reference that onClick reads the entered text
     * from.
     */
    private void showEditPop() {
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.add_group_dialog));
        editPopup.setEditHint(getString(R.string.please_input_group_name));
        editPopup.sureTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.group_edit_rel), 0, 0);
    }

    /**
     * Returns the selection directly, without a server call. It does nothing when the list is
     * empty or the position is out of range; for example, with 3 groups, position 3 is ignored.
     */
    private void chooseGroup() {
        if (adapter != null) {
            if (groups == null || groups.size() == 0) {
                return;
            }
            if (adapter.getChoosePosition() >= 0 && adapter.getChoosePosition() < groups.size()) {
                change_groupName = groups.get(adapter.getChoosePosition()).getGroupName();
                cateId = groups.get(adapter.getChoosePosition()).getGroupId();
                // Group id "1" is refused with a tip toast, here and in changGroup alike.
                if("1".equals(cateId)){
                    ToastUtils.ToastMessage(this, getString(R.string.group_choose_tips));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(CHANGE_GROUP_KEY, change_groupName);
                intent.putExtra(CATE_ID, cateId);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Unlike chooseGroup, the result is set only after the 2032 reply reaches updateGroupName, and
     * only the group name is returned there.
     */
    private void changGroup() {
        if (adapter.getChoosePosition() >= 0 && adapter.getChoosePosition() < groups.size()) {
            cateId = groups.get(adapter.getChoosePosition()).getGroupId();
            change_groupName = groups.get(adapter.getChoosePosition()).getGroupName();
            if("1".equals(cateId)){
                ToastUtils.ToastMessage(this, getString(R.string.group_choose_tips));
                return;
            }
            String para = String.format("{\"device_id\":\"%s\",\"cate_id\":\"%s\"}",euqiId,cateId);
            Result result = BitdogInterface.getInstance().exec(2032, para, 1);
            if (result.getExecResult() == 0) {
                showProgressDialog();
            }
        }
    }

    private void createNewGroup(String value) {
        // quote escapes and wraps the name, so a group name containing quotes stays valid JSON.
        String para = String.format("{\"cat_name\":%s}", JSONObject.quote(value));
        Result result = BitdogInterface.getInstance().exec(2020, para, 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Handles every Result event. 10013 closes the dialog and toasts a system error; being
     * non-zero, it also reaches handleError below. On 0, a 2020 reply refetches the groups and
     * toasts success, and a 2032 reply returns the chosen name and closes the screen.
     */
    @Subscribe
    public void updateGroupName(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("DeviceGroupEditActivity updateGroupName result = " + result).print();
        if (result.getExecResult() == 10013) {
            dismissProgressDialog();
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.ToastMessage(ChooseGroupActivity.this, getString(R.string.system_error));
                }
            }, 3);
        }
        if (result.getExecResult() == 0) {
            if (result.getCmd() == 2020) {
                requestDeviceGroup();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.ToastMessage(ChooseGroupActivity.this, getString(R.string.add_group_ok));
                    }
                }, 3);
            }
            if(result.getCmd() == 2032){
                Intent intent = new Intent();
                intent.putExtra(CHANGE_GROUP_KEY, change_groupName);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }
}
