/*
 * Lists local devices passed in the "searchs" parcelable extra and lets the user log in to one of
 * them. Tapping a row posts a task to BitdogInterface that runs exec command 2065 with the row's
 * device id to fetch an account name. initPop then posts another task that shows an AccountPopup
 * prefilled with that name. Confirming with a non-empty account and password stores both on the
 * device's EqupInfo and opens LocalePlayerActivity. The serial field is written by the click task
 * and read by the popup as its title.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.LocalDevice;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.SearchResultAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.AccountPopup;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

    private RecyclerView                     mRecycle;
    /**
     * Replaced in getData by the list from the intent. getData must run before initView, because
     * the adapter takes this reference.
     */
    private List<LocalDevice> devices = new ArrayList<>();
    private String serial;
    private SearchResultAdapter adapter;
    private TitleView        mTitle;
    private AccountPopup popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        setContentView(R.layout.activity_search_result);
        initView();

    }

    private void getData() {
        // The intent must carry extras holding a "searchs" list, since the size on the next line
        // is read from it directly.
        devices = getIntent().getExtras().getParcelableArrayList("searchs");
        System.out.println("get bundle is :::" + devices.size());
    }

    private void initView() {
        mTitle = findViewById(R.id.search_device_title);
        mRecycle = findViewById(R.id.device_search_recycle);
        mTitle.setTitle(getString(R.string.shake_add_device));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecycle.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecycle.setItemAnimator(new DefaultItemAnimator());
        adapter = new SearchResultAdapter(this, devices);
        mRecycle.setAdapter(adapter);
        adapter.setOnItemClickListener(new SearchResultAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // The lookup runs in a task posted with argument 1, not directly in the click
                // callback.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // serial is updated only when the list is non-empty; otherwise the value
                        // from an earlier tap remains.
                        if(devices != null && devices.size()>0){
                            serial = devices.get(position).getDeviceId();
                        }
                        // The result object is used as the account only when exec returns 0 and
                        // the object is a String. In every other case the popup opens with an
                        // empty account field.
                        Result result = BitdogInterface.getInstance().exec(2065, String.format("{\"device_id\":\"%s\"}", serial), 2);
                        String account = "";
                        if (result != null && result.getExecResult() == 0) {
                            if (result.getObj() != null) {
                                if (result.getObj() instanceof String) {
                                    account = (String) result.getObj();
                                }
                            }
                        }

                        // If item2EqupInfo returns null, initPop returns without showing anything.
                        initPop(devices.get(position).item2EqupInfo(),account);

                    }
                },1);
            }
        });
    }

    private void initPop(final EqupInfo device,String account) {
        if (device == null) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //判断弹出框的存在
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }

                popup = (AccountPopup) new AccountPopup(SearchResultActivity.this).createPopup();
                popup.setTitleText(serial);
                popup.setAccount(account);
                popup.sureTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both values are trimmed, so input of only spaces counts as empty. Both
                        // checks show the same paw_null message and move focus to the empty field.
                        String name = popup.getAccount().trim();
                        String pwd = popup.getPassword().trim();

                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.ToastMessage(SearchResultActivity.this, getString(R.string.paw_null));
                            popup.getView(R.id.account).requestFocus();
                            return;
                        }

                        if (TextUtils.isEmpty(pwd)) {
                            ToastUtils.ToastMessage(SearchResultActivity.this, getString(R.string.paw_null));
                            popup.getView(R.id.password).requestFocus();
                            return;
                        }

                        // The credentials are written onto the EqupInfo passed to initPop, which
                        // the player screen then receives.
                        device.setLocalUser(name);
                        device.setLocalPwd(pwd);
                        LocalePlayerActivity.start(SearchResultActivity.this, device);
                        popup.dismiss();
                    }
                });
                // Shows the popup anchored at R.id.parent with zero offsets, only if its window is
                // not already showing.
                if (popup != null && !popup.getPopupWindow().isShowing()) {
                    popup.showAtAnchorView(findViewById(R.id.parent), 0, 0);
                }
            }
        },3);
    }
}
