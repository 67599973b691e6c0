/*
 * Shows the cloud-storage service plans for one device channel and drives buying or claiming them.
 * onCreate reads the EqupInfo passed in the intent and fills the device header. showContent
 * adjusts channelID before lodaingOrderlist sends command 3013. The reply arrives on
 * requestOrderItemEvent, which builds the plan list adapter and attaches the pay-click handler.
 * Picking a plan either claims it free through command 3007, or opens the bottom pay window, which
 * sends WeChat orders as 3011 and PayPal orders as 3010. PayResultEvent replies then update the
 * expiry text and VIP icon.
 */
package com.xc.hdscreen.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.gzch.lsplat.work.mode.CouldTypeBean;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.OrderFreeIPItem;
import com.gzch.lsplat.work.mode.UserInfo;
import com.gzch.lsplat.work.mode.event.OrderItemFreeIPEvent;
import com.gzch.lsplat.work.mode.event.PayResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.OrderListAdapter;
import com.xc.hdscreen.ui.dialog.AgreementPopUtils;
import com.xc.hdscreen.ui.dialog.BottomPayPopWindow;
import com.xc.hdscreen.ui.dialog.ChooseDetailCouldTypePop;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.TimeUtils;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.AppSettingPopup;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务
 */
public class ServiceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ServiceActivity.class.getSimpleName();

    // view
    private TitleView serviceTitle;
    private TextView serviceTxt;
    private TextView deviceName;
    private TextView expirationTime;
    private ImageView imgVip;
    private ImageView deviceImg;
    private LinearLayout deviceInfo;
    private BottomPayPopWindow payPopupWindow;
    private ListView listView;
    private OrderListAdapter adapter;
    // var
    private EqupInfo equpInfo;
    /**
     * Plan rows from the latest 3013 reply; null until that reply arrives, and replaced on every
     * successful reload.
     */
    private List<OrderFreeIPItem> orderFreeIPItems;
    /**
     * Plan the user picked; it is swapped for the same-pfcId entry of the CNY or USD list whenever
     * the payment method changes, and the pay-now click reads it.
     */
    private CouldTypeBean couldTypeBean;
    /**
     * Holds the raw intent extra at first; showContent turns it into the channel number shown and
     * sent in every request.
     */
    private int channelID;
    private Context context;
    /**
     * Row index of the last pay click; getPayCNYCouldTypeBean and getPayUSDCouldTypeBean look up
     * their list in this row.
     */
    private int orderNumber;
    private String moneyType;
    private ChooseDetailCouldTypePop chooseDetailCouldTypePop;
    /**
     * The list (CNY or USD) shown in the plan chooser, so the chooser's position maps back to a
     * bean.
     */
    private List<CouldTypeBean> showCouldType;
    /**
     * Key used to find the same plan across the CNY and USD lists.
     */
    private String pfcId;
    private UserInfo userInfo;
    private String endTime;
    /**
     * Value from the 3013 reply; "0" together with a plan's canBeGift "1" sends the free-claim
     * path instead of payment.
     */
    private String isActive;
    /**
     * Language code read once in onCreate; "zh" selects CNY prices and any other value selects
     * USD.
     */
    private String language;
    private AppSettingPopup agreementPop;

    private static final int AGREE_REQUEST_START = 2;
    /**
     * Request codes matched in onActivityResult: 747 for the first agreement screen, 740 for the
     * follow-up service agreement.
     */
    private static final int AGREE_REQUEST_CODE = 747;
    private static final int AGREE_SERVICE_REQUEST_START = 0;
    private static final int AGREE_SEVICE_REQUEST_CODE = 740;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_service);
        Intent intent = getIntent();
        if (intent != null){
            // channel_id is read only when equpInfo is present, and defaults to 0.
            if (intent.hasExtra("equpInfo")){
                equpInfo = (EqupInfo) intent.getSerializableExtra("equpInfo");
                channelID = intent.getIntExtra("channel_id",0);
            }
        }
        // Everything below dereferences equpInfo, so the screen closes at once without it.
        if (equpInfo == null){
            finish();
            return;
        }
        userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
        language = Locale.getDefault().getLanguage();
        // Order matters: showContent sets the final channelID before lodaingOrderlist puts it in
        // the request, and initMenuDialog creates payPopupWindow before any pay click can use it.
        initView();
        showContent();
        initMenuDialog();
        lodaingOrderlist();
        if (agreementPop != null && agreementPop.isShowing())  agreementPop.dismiss();
        // The Runnable given here finishes the activity when the pop runs it; a null result means
        // no pop is shown.
        agreementPop = AgreementPopUtils.createPop(this, 503, null, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        // Posting to deviceInfo defers showAtLocation until the layout is attached, because a
        // popup needs the view's window token.
        if (agreementPop != null) deviceInfo.post(new Runnable() {
            @Override
            public void run() {
                agreementPop.showAtLocation(deviceInfo, Gravity.CENTER,0,0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the first agreement is accepted, the list loads only if the cache key holds
        // "agree_start_sure"; otherwise a second agreement screen opens with code 740. A non-OK
        // result closes the screen.
        if (requestCode == AGREE_REQUEST_CODE){
            if (resultCode == RESULT_OK){
                if ("agree_start_sure".equals(StringCache.getInstance().queryCache("key_other_agree_start_app0", ""))){
                    lodaingOrderlist();
                }else {
                    FirstAgreeActivity.start(this, AGREE_SERVICE_REQUEST_START, AGREE_SEVICE_REQUEST_CODE);
                }
            }else {
                finish();
            }
        }
        // The second agreement works the same way: OK loads the plan list and any other result
        // finishes the activity.
        if (requestCode == AGREE_SEVICE_REQUEST_CODE){
            if (resultCode == RESULT_OK){
                lodaingOrderlist();
            }else {
                finish();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        serviceTitle = findViewById(R.id.service_title);
        serviceTitle.setTitle(R.string.service);
        serviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceImg = findViewById(R.id.device_img);
        deviceName = findViewById(R.id.device_name);
        deviceInfo = findViewById(R.id.device_info);
        serviceTxt = findViewById(R.id.service_txt);
        expirationTime = findViewById(R.id.expiration_time);
        imgVip = findViewById(R.id.img_vip);
        listView = findViewById(R.id.order_list);

        // Re-sets the label's own text with an underline span over its full length, so it reads as
        // a link; the click goes to onClick.
        String  content = String .valueOf(serviceTxt.getText());
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new UnderlineSpan(),0, content.length(),0);
        serviceTxt.setText(spannableString);
        serviceTxt.setOnClickListener(this);
    }


    /**
     * 显示设备信息
     */
    private void showContent() {
        // A null device type leaves both the image and the name unset and keeps channelID as the
        // raw intent value.
        String deviceType = equpInfo.getDeviceDetatilType();
        System .out.println("deviceType = "+deviceType);
        if (deviceType != null){
            // Any type containing "IPC" is treated as a single-channel camera: channelID is forced
            // to 1 and the name omits the channel.
            if (deviceType.contains("IPC")){
                if ("IPC_5".equals(equpInfo.getDeviceDetatilType())&&"IPC_5".equals(equpInfo.getDeviceDetatilType()) ){
                    deviceImg.setImageResource(R.drawable.fish_detail);
                }else {
                    deviceImg.setImageResource(R.drawable.ipc_detail);
                }
                /**
                 * 将IPC channel id设置为1
                 */
                channelID = 1;
                deviceName.setText(equpInfo.getEqupId());
            }else {
                // Other devices get the 0-based intent value shifted to 1-based: channel_id 3
                // becomes channel 4, both on screen and in requests.
                channelID = channelID+1;
                deviceImg.setImageResource(R.drawable.nvr_detail);
                deviceName.setText(equpInfo.getEqupId()+" "+getString(R.string.dev_channel)+channelID);
            }
        }
        String useCloudStorage = equpInfo.getUseCloudStorage();
        // The VIP icon shows only when the flag is exactly "1"; INVISIBLE keeps its layout space.
        imgVip.setVisibility(useCloudStorage.equals("1") ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the progress dialog and sends command 3013 for this device and channel;
     * requestOrderItemEvent dismisses the dialog when the reply arrives.
     */
    private void lodaingOrderlist(){
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id",equpInfo.getEqupId());
            // channel goes out as a string, e.g. "4", not as a JSON number.
            jsonObject.put("channel",String.valueOf(channelID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(3013,jsonObject.toString(),1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens WebActivity with no extras.
            case R.id.service_txt:
                Intent intent = new Intent();
                intent.setClass(ServiceActivity.this,WebActivity.class);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * 初始化点击事件
     */
    private void initListener(){
        // The listener lives on the adapter, so this must run after each new adapter;
        // requestOrderItemEvent calls it after every rebuild.
        if (adapter != null){
            adapter.setOnItemPayClickListener(new OrderListAdapter.OnItemPayClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onItemPayClick(View v, int position) {
                    /**
                     * 标记点击哪一个支付类型,方便支付服务
                     */
                    orderNumber = position;
                    // The chooser lists CNY prices for "zh" and USD prices for any other language;
                    // showCouldType keeps the same list so the chosen position can be resolved.
                    if (language.equals("zh")){
                        chooseDetailCouldTypePop = new ChooseDetailCouldTypePop(context,orderFreeIPItems.get(position).getCouldTypeCNYList());
                        chooseDetailCouldTypePop.showAtLocation(serviceTitle, Gravity.CENTER, 0, 0);
                        showCouldType = orderFreeIPItems.get(position).getCouldTypeCNYList();
                    }else if (!language.equals("zh")){
                        chooseDetailCouldTypePop = new ChooseDetailCouldTypePop(context,orderFreeIPItems.get(position).getCouldTypeUSDList());
                        chooseDetailCouldTypePop.showAtLocation(serviceTitle, Gravity.CENTER, 0, 0);
                        showCouldType = orderFreeIPItems.get(position).getCouldTypeUSDList();
                    }
                    // This inner position indexes showCouldType, not the order row; the row index
                    // stays in orderNumber.
                    chooseDetailCouldTypePop.setChooseTypeListener(new ChooseDetailCouldTypePop.ChooseTypeListener() {
                        @Override
                        public void isCouldTypeChoose(int position) {
                            couldTypeBean = showCouldType.get(position);
                            // pfcId is saved so the same plan can be found again in the other
                            // currency list.
                            pfcId = couldTypeBean.getPfcId();
                            chooseDetailCouldTypePop.dismiss();
                            /**
                             * 先判断云服务是否免费，免费就直接调用网络请求
                             */
                            if (isActive.equals("0") && couldTypeBean.getCanBeGift().equals("1")){
                                // Free claim: command 3007 with the plan's pfe_id; payPalEvent
                                // handles the reply and reloads the list on success.
                                showProgressDialog();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("device_id",equpInfo.getEqupId());
                                    jsonObject.put("pfe_id",couldTypeBean.getPfeId());
                                    jsonObject.put("channel",String.valueOf(channelID));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                BitdogInterface.getInstance().exec(3007,jsonObject.toString(),1);
                            }else if (payPopupWindow != null) {
                                /**
                                 * 不免费就显示支付窗口
                                 */
                                payPopupWindow.showAtLocation((View) findViewById(R.id.activity_service), Gravity.BOTTOM, 0, 0);
                                /**
                                 * 按当前支付方式切换价格列表和所选套餐
                                 */
                                if (payPopupWindow.isWeChatPay()){
                                    // The pay window may already have a method selected, so the
                                    // price display and couldTypeBean follow that method rather
                                    // than the language used by the chooser.
                                    adapter.mIsZH = true;
                                    adapter.notifyDataSetChanged();
                                    couldTypeBean = getPayCNYCouldTypeBean();
                                }else {
                                    adapter.mIsZH = false;
                                    adapter.notifyDataSetChanged();
                                    couldTypeBean = getPayUSDCouldTypeBean();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 初始化支付窗口
     */
    private void initMenuDialog() {
        // Built once per activity and reused for every pay click.
        payPopupWindow = new BottomPayPopWindow(this);
        // Switching method switches the adapter's price display and re-resolves couldTypeBean by
        // pfcId in the matching currency list of row orderNumber.
        payPopupWindow.setWechatListener(new BottomPayPopWindow.IChoosePayListener() {
            @Override
            public void isWeChatChoose() {
                adapter.mIsZH = true;
                adapter.notifyDataSetChanged();
                couldTypeBean = getPayCNYCouldTypeBean();
            }

            @Override
            public void isPaypalChoose() {
                adapter.mIsZH = false;
                adapter.notifyDataSetChanged();
                couldTypeBean = getPayUSDCouldTypeBean();
            }
        });
        payPopupWindow.setPayNowTextOnClickLicener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat orders send command 3011 with pfe_id, device and channel; the progress
                // dialog stays up until payPalEvent receives the 3011 reply.
                if (payPopupWindow.isWeChatPay()) {
                    showProgressDialog();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pfe_id",couldTypeBean.getPfeId());
                        jsonObject.put("device_id",equpInfo.getEqupId());
                        jsonObject.put("channel",String.valueOf(channelID));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BitdogInterface.getInstance().exec(3011,jsonObject.toString(),1);
                    payPopupWindow.dismiss();
                } else {
                    moneyType = "USD";
                    // Without a logged-in user the click does nothing and the pay window stays
                    // open.
                    if (userInfo == null){
                        /**
                         * 用户未登录
                         */
                        return;
                    }
                    /**
                     * 进行 PayPal 支付
                     */
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The PayPal request carries the whole plan as JSON and names its channel
                        // key "channelID", unlike the "channel" key of the other requests.
                        jsonObject.put("could_type_bean",couldTypeBean.toJson(couldTypeBean));
                        jsonObject.put("user_id",userInfo.getUserId());
                        jsonObject.put("device_id",equpInfo.getEqupId());
                        jsonObject.put("channelID",""+channelID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The PayPal path shows no progress dialog, yet the 3010 reply still calls
                    // dismissProgressDialog.
                    BitdogInterface.getInstance().exec(3010,jsonObject.toString(),2);
                    payPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 人民币支付信息
     * @return
     */
    private CouldTypeBean getPayCNYCouldTypeBean(){
        List<CouldTypeBean> list = null;
        CouldTypeBean couldTypeBean = null;
        // Scans the whole CNY list and keeps the last entry whose pfcId matches; the result is
        // null if none match.
        list = orderFreeIPItems.get(orderNumber).getCouldTypeCNYList();
        for (CouldTypeBean bean : list) {
            if (bean.getPfcId().equals(pfcId)){
                couldTypeBean = bean;
            }
        }
        return couldTypeBean;
    }

    /**
     * 美元支付信息
     * @return
     */
    private CouldTypeBean getPayUSDCouldTypeBean(){
        List<CouldTypeBean> list = null;
        CouldTypeBean couldTypeBean = null;
        list = orderFreeIPItems.get(orderNumber).getCouldTypeUSDList();
        // Unlike the CNY lookup, this returns the first USD entry whose pfcId matches, or null if
        // none match.
        for (CouldTypeBean bean : list) {
            if (bean.getPfcId().equals(pfcId)){
                couldTypeBean = bean;
                return couldTypeBean;
            }
        }
        return couldTypeBean;
    }


    /**
     * 用来接收用户操作PayPal的结果的方法
     *
     * @param event PayResultEvent
     */
    @SuppressLint("StringFormatInvalid")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payPalEvent(PayResultEvent event) {
        if (event == null) return;
        KLog.getInstance().d("ServiceActivity PayResultEvent = %s", event).print();
        // Replies are matched by command: 3010 for PayPal, 3007 for the free claim, 3011 for
        // WeChat. Events with any other command are ignored.
        if (event.getCmd() == 3010){
            dismissProgressDialog();
            switch (event.getResultCode()) {
                case 0:
                    // On success the expiry comes from the event's time info, formatted by
                    // TimeUtils.timedate into the valid_date string.
                    expirationTime.setText(String.format(getString(R.string.valid_date),TimeUtils.timedate(event.getmTimeInfo())));
                    imgVip.setVisibility("1".equals(event.getmUseCloud()) ? View.VISIBLE : View.INVISIBLE);
                    ToastUtils.ToastMessage(this, getString(R.string.pay_success));;
                    break;
                // 30004, 30005 and 30006 map to cancel, failure and the server message; other
                // codes are ignored silently for PayPal.
                case 30004:
                    ToastUtils.ToastMessage(this, getString(R.string.payment_cancle));
                    break;
                case 30005:
                    ToastUtils.ToastMessage(this, getString(R.string.pay_failure));
                    break;
                case 30006:
                    if (event.getErrMsg() != null) {
                        ToastUtils.ToastMessage(this, event.getErrMsg());
                    }
                    break;
                default:
                    break;
            }
        }else if (event.getCmd() == 3007){
            // Any non-zero result of a free claim goes to handleError. Success also reloads the
            // list, so the claimed plan and the new isActive value are refreshed.
            dismissProgressDialog();
            switch (event.getResultCode()) {
                case 0:
                    expirationTime.setText(String.format(getString(R.string.valid_date),TimeUtils.timedate(event.getmTimeInfo())));
                    imgVip.setVisibility("1".equals(event.getmUseCloud()) ? View.VISIBLE : View.INVISIBLE);
                    ToastUtils.ToastMessage(this, getString(R.string.get_the_success));
                    lodaingOrderlist();
                    break;
                default:
                    handleError(event.getResultCode(),event.getCmd(),event.getErrMsg());
                    break;
            }
        }else if (event.getCmd() == 3011){
            // For WeChat, 30005 is not special-cased and falls to handleError along with every
            // other unlisted code.
            dismissProgressDialog();
            switch (event.getResultCode()) {
                case 0:
                    expirationTime.setText(String.format(getString(R.string.valid_date),TimeUtils.timedate(event.getmTimeInfo())));
                    imgVip.setVisibility("1".equals(event.getmUseCloud()) ? View.VISIBLE : View.INVISIBLE);
                    ToastUtils.ToastMessage(this, getString(R.string.pay_success));
                    break;
                case 30004:
                    ToastUtils.ToastMessage(this, getString(R.string.payment_cancle));
                    break;
                case 30006:
                    if (event.getErrMsg() != null) {
                        ToastUtils.ToastMessage(this, event.getErrMsg());
                    }
                    break;
                default:
                    dismissProgressDialog();
                    handleError(event.getResultCode(),event.getCmd(),event.getErrMsg());
                    break;
            }
        }
    }

    /**
     * 用来监听订单列表
     * @param event OrderItemFreeIPEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestOrderItemEvent(OrderItemFreeIPEvent event) {
        if (event == null)return;
        if (event.getCmd() == 3013){
            // Only command 3013 is handled here. The progress dialog is dismissed before the
            // result check, so it closes on both success and error.
            dismissProgressDialog();
            if (event.getResultCode() == 0){
                orderFreeIPItems = event.getOrderFreeIPItems();
                endTime = event.getmTimeInfo();
                isActive = event.getmIsActive();
                // endTime and isActive are stored even when the item list is null; the adapter and
                // expiry text are then left as they were.
                if (orderFreeIPItems == null)return;
                // The boolean tells the adapter which currency to show first, matching the
                // language rule used by the plan chooser.
                if ("zh".equals(language)){
                    adapter = new OrderListAdapter(context, orderFreeIPItems,true,isActive);
                    listView.setAdapter(adapter);
                }else if (!"zh".equals(language)){
                    adapter = new OrderListAdapter(context, orderFreeIPItems,false,isActive);
                    listView.setAdapter(adapter);
                }
                /**
                 * 初始化点击事件
                 */
                initListener();
                // An end time of "0" hides the expiry line, but its text is still set.
                if (endTime != null){
                    expirationTime.setVisibility(endTime.equals("0") ? View.GONE : View.VISIBLE);
                    expirationTime.setText(String.format(getString(R.string.valid_date),TimeUtils.timedate(endTime)));
                }
            }else {
                handleError(event.getResultCode(),event.getCmd(),event.getErrMsg());
            }
        }
    }
}
