/*
 * Shows a QR code for sharing one device and lists the members it is shared with, and lets the
 * user select members and remove them. onResume sends command 3014 for a share token. The Result
 * event for 3014 turns its "data" object into the QR code and then sends 2033 for the member list,
 * whose MemberList event fills the adapter. Deleting sends 2038 with the selected user ids, and
 * its Result event leaves edit mode and asks for the list again. Each request shows the progress
 * dialog only when exec reports 0, and the event handlers dismiss it.
 */
package com.xc.hdscreen.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.Member;
import com.gzch.lsplat.work.mode.event.MemberList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.tools.CreatQRCode;
import com.xc.hdscreen.ui.adapter.DeviceShareMemberAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.SizeUtils;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class DeviceShareMemberActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mTitle;
    private ImageView mQrCodeImg;
    private RecyclerView mShareMemberRecycle;
    private DeviceShareMemberAdapter adapter;
    private RelativeLayout mDeleteGroupRel;
    /**
     * Device passed in under the "equpInfo" extra; its id is the device_id in every request. When
     * the extra is absent, onResume sends nothing.
     */
    private EqupInfo equpInfo;
    private Bitmap qrBitmap;
    /**
     * Last member list received from the 2033 reply; it is replaced on each successful MemberList
     * event and cleared after a successful delete.
     */
    private List<Member> members = new ArrayList<>();
    /**
     * Members picked for deletion, taken from the adapter when the delete bar is clicked; emptied
     * whenever edit mode is entered or left.
     */
    private List<Member> chooseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_member);
        initView();
    }

    private void initView() {
        equpInfo = (EqupInfo) getIntent().getSerializableExtra("equpInfo");
        mTitle = (TitleView)findViewById(R.id.device_share_member_title);
        mQrCodeImg = (ImageView) findViewById(R.id.qr_code_img);
        mShareMemberRecycle = (RecyclerView)findViewById(R.id.share_member_recycle);
        mDeleteGroupRel = (RelativeLayout)findViewById(R.id.delete_group_rel);
        mTitle.setTitle(getString(R.string.dev_share));
        mTitle.setRightImg(R.drawable.icon_edit_right_3x);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Edit icon: clears any earlier selection, swaps the icon for a cancel label, shows the
        // delete bar and lets the adapter offer selection.
        mTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseList.clear();
                mTitle.setTitleRightText(R.string.cancel);                mDeleteGroupRel.setVisibility(View.VISIBLE);
                adapter.setCanEdit(true);
            }
        });

        // Cancel label: undoes what the edit icon did, restoring the icon and hiding the delete
        // bar.
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseList.clear();
                mTitle.setRightImg(R.drawable.icon_edit_right_3x);
                mDeleteGroupRel.setVisibility(View.GONE);
                adapter.setCanEdit(false);
            }
        });

        adapter = new DeviceShareMemberAdapter(this);
        mShareMemberRecycle.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mShareMemberRecycle.setAdapter(adapter);

        mDeleteGroupRel.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts out of edit mode and fetches the token and members
        // again, so the screen reflects the current sharing state.
        adapter.setCanEdit(false);
        if (equpInfo == null) {
            return;
        }

        requestShareDeviceToken(equpInfo.getEqupId());
    }

    /**
     * Sends command 3014 with the device id; the token arrives later as a Result event handled in
     * unBindShareDevice. A nonzero exec result means no reply will follow, so no progress dialog
     * is shown.
     */
    private void requestShareDeviceToken(String deviceId){
        int code = BitdogInterface.getInstance().exec(3014,
                String.format("{\"device_id\":\"%s\"}",deviceId),1).getExecResult();
        if (code == 0) {
            showProgressDialog();
        }
    }

    private void setQrCode(final String token) {
        // Posted to the image view so the bitmap is built on the UI thread once the view is queued
        // for work, when its measured size is normally known; any failure while encoding is
        // printed and leaves the image empty.
        mQrCodeImg.post(new Runnable() {
            @Override
            public void run() {
                try{
                    String code = token;
                    // The measured size is passed through SizeUtils.dp2px to get the bitmap
                    // dimensions.
                    int width = SizeUtils.dp2px(mQrCodeImg.getMeasuredWidth(),DeviceShareMemberActivity.this);
                    int height = SizeUtils.dp2px(mQrCodeImg.getMeasuredHeight(),DeviceShareMemberActivity.this);
                    qrBitmap = CreatQRCode.creatQRCode(code,width,height);
                    mQrCodeImg.setImageBitmap(qrBitmap);

                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Command 2033 asks for the members of this device; the reply comes back as a MemberList event
     * to getShareMember.
     */
    private void requestMemberInfo(){
        int code = BitdogInterface.getInstance().exec(2033,
                String.format("{\"device_id\":\"%s\"}",equpInfo.getEqupId()),1).getExecResult();
        if (code == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void getShareMember(MemberList list){
        if (list == null) {
            dismissProgressDialog();
            return;
        }
        if (list.getResultCode() == 0) {
            dismissProgressDialog();
            members = list.getMembers();
            if (members != null && members.size() > 0) {
                adapter.setData(members);
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mTitle.setRightImgVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                },3);
            } else {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mTitle.setRightImgVisibility(View.GONE);
                    }
                },3);
            }
        } else {
            dismissProgressDialog();
            handleError(list.getResultCode(),list.getCmd(),list.getErrMsg());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_group_rel:
                chooseList = adapter.getChoose();
                // With nothing selected a toast explains why and no request is sent.
                if (chooseList == null || chooseList.size() < 1) {
                    ToastUtils.ToastMessage(this,getString(R.string.delete_null));
                    return;
                }

                // user ids joined with '#'
                StringBuffer stringBuffer = new StringBuffer();
                // For selected user ids 11 and 12 the loop yields "11#12"; the last id gets no
                // trailing separator, and a single id is sent on its own.
                for (int i = 0 ;i < chooseList.size();i++) {
                    if (i != chooseList.size() - 1) {
                        stringBuffer.append(chooseList.get(i).getUserId());
                        stringBuffer.append("#");
                    }else {
                        stringBuffer.append(chooseList.get(i).getUserId());
                    }
                }
                // Command 2038 removes the listed users from the device; the outcome arrives in
                // unBindShareDevice.
                int code = BitdogInterface.getInstance().exec(2038,
                        String.format("{\"device_id\":\"%s\",\"user_ids\":\"%s\"}",
                                equpInfo.getEqupId(),stringBuffer),1).getExecResult();

                if (code == 0) {
                    showProgressDialog();
                }
                break;

        }
    }

    @Subscribe
    public void unBindShareDevice(final Result result){
        if (result == null) {
            dismissProgressDialog();
            return;
        }

        if (result.getCmd() == 2038) {
            if (result.getExecResult() == 0) {
                chooseList.clear();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        adapter.setCanEdit(false);
                        mDeleteGroupRel.setVisibility(View.GONE);
                        mTitle.setRightImg(R.drawable.icon_edit_right_3x);
                    }
                },3);

                        // The list is emptied and fetched again with 2033, whose reply dismisses
                        // the progress dialog still showing from the delete.
                        members.clear();
                        requestMemberInfo();
            } else {
                dismissProgressDialog();
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }else if (result.getCmd() == 3014) {
            if (result.getExecResult() == 0) {
                // For 3014 the result object is read as a JSONObject.
                final JSONObject jsonObject = (JSONObject) result.getObj();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The "data" object, written out as JSON text, is the QR payload. The
                        // member list is requested only after the token arrives, so the two
                        // requests run one after the other.
                        JSONObject object = jsonObject.optJSONObject("data");
                        setQrCode(object.toString());
                        requestMemberInfo();
                    }
                },3);
            } else {
                dismissProgressDialog();
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
