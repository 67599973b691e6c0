/*
 * Lets the user rename one device, then reloads the device list before closing the screen. The
 * original name and the device id come from the launching intent, and the save button checks the
 * trimmed input before starting a rename worker thread. Every worker thread reports back through
 * ResetHandler, which runs on the main looper. A rename success marks update flags and starts a
 * list request. The list request's count message then either closes the screen when there are no
 * devices or starts a detail request. The detail result is stored, and the activity finishes.
 */
package com.xc.hdscreen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.EqupDetailThread;
import com.xc.hdscreen.Thread.EqupListThread;
import com.xc.hdscreen.Thread.ResetDeviceNameThread;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改设备名称Activity
 */
public class ChangeDeviceNameActivity extends BaseActivity implements
		View.OnClickListener {
	/** 标题栏返回控件 */
	private ImageView back;
	/** 保存按钮控件 */
	private Button submit;
	/** 修改名称文本编辑框控件 */
	private EditText deviceNameEdt;
	/** 设备原名称变量 */
	private String dName = "";
	/** 设备id变量 */
	private String equipId;

	/**
	 * Created in initWedget from Looper.myLooper(), which is the main looper because onCreate runs
	 * there. Worker threads post to it, so every UI change in handleMessage happens on that
	 * thread.
	 */
	private ResetHandler handler;

	/**
	 * Shown just before the rename thread starts. Failure cases, the zero-device case and the
	 * final list result dismiss it. Messages 1011 and 1013, and a non-zero 1005, leave it showing
	 * while the follow-up requests run.
	 */
	private Dialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_devicename_layout);
		initWedget();
		initListener();
		Intent i = getIntent();
		// dName is kept so the save handler can reject a name that did not change.
		dName = i.getStringExtra("dName");
		equipId = i.getStringExtra("eId");
		deviceNameEdt.setText(dName);
		// The task runs on the Timer's own thread and cancels the timer after its single run, so
		// that thread does not outlive the task.
		final Timer timer = new Timer();
		// 延迟一秒弹出软键盘
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 1000);
	}

	/**
	 * 初始单击事件监听
	 */
	private void initListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	/**
	 * Writes two true flags to the private "canupdate" preferences. commit() writes synchronously.
	 * It is called only on message 1011, before the list refresh starts.
	 */
	private void setChangeGroup() {
		SharedPreferences updatePreferences = getSharedPreferences(
				"canupdate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = updatePreferences.edit();
		editor.putBoolean("candevicelist", true);
		editor.putBoolean("can", true);
		editor.commit();
	}

	/**
	 * 初始化控件
	 */
	private void initWedget() {
		back = (ImageView) findViewById(R.id.devicechange_back);
		submit = (Button) findViewById(R.id.deviceNameSave);
		deviceNameEdt = (EditText) findViewById(R.id.deviceNameChange);
		pdialog = ShowDialog.getDialog(this, R.style.dialog, R.layout.dialog_layout);
		pdialog.setCanceledOnTouchOutside(false);
		handler = new ResetHandler(Looper.myLooper());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devicechange_back:
			finish();
			break;
		case R.id.deviceNameSave:
			// The checks run in order: empty after trim, longer than 64 characters, then equal to
			// the original name. For example, input "  Cam 1 " trims to "Cam 1" (5 characters). If
			// dName is "Cam 1", only the nochange toast appears and no request is sent.
			String reset = deviceNameEdt.getText().toString().trim();
			if (!reset.equals("")) {
				if (reset.length() > 64) {
					ToastUtils.showToast(
							this,
							getResources().getString(
									R.string.lenthfailed), 0);
				} else {
					if (!reset.equals(dName)) {
						// The dialog is shown before the thread starts, so it is already up when
						// the first handler message can arrive.
						pdialog.show();
						new Thread(new ResetDeviceNameThread(equipId, reset,
								handler)).start();
					} else {
						ToastUtils.showToast(
								this,
								getResources().getString(
										R.string.nochange), 0);
					}
				}
			} else {
				ToastUtils.showToast(
						this,
						getResources().getString(R.string.notToNull),
						0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the connection values stored in the application preferences. The list thread posts its
	 * device count back to the same handler as message 1005.
	 */
	private void reRfeshListView() {
		String ip = (String) SystemConstants.application
				.getPreference("ip");
		String sessionId = SystemConstants.application.getPreference("sessionId")
				.toString();
		String passWord = SystemConstants.application.getPreference("passWord")
				.toString();
		new Thread(new EqupListThread(ip, sessionId, passWord, handler)).start();
	}

	private String getStringResouce(int resouce) {
		return getResources().getString(resouce);
	}

	class ResetHandler extends Handler {
		private ResetHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The rename succeeded. The update flags are set before the list is reloaded, and the
			// dialog stays up.
			case 1011:
				setChangeGroup();
				reRfeshListView();
				break;
			case 1010:
				if(pdialog != null && pdialog.isShowing()){
					pdialog.dismiss();
				}
				ToastUtils.showToast(
						ChangeDeviceNameActivity.this,
						getStringResouce(R.string.connfailed), 0);
				break;
			case 1001:
				if(pdialog != null && pdialog.isShowing()){
					pdialog.dismiss();
				}
				ToastUtils.showToast(
						ChangeDeviceNameActivity.this,
						getStringResouce(R.string.connError), 0);
				break;
			case 500:
				if(pdialog != null && pdialog.isShowing()){
					pdialog.dismiss();
				}
				ToastUtils.showToast(
						ChangeDeviceNameActivity.this,
						getStringResouce(R.string.serverWrong), 0);
				break;
			case 800:
				if(pdialog != null && pdialog.isShowing()){
					pdialog.dismiss();
				}
				ToastUtils.showToast(
						ChangeDeviceNameActivity.this,
						getStringResouce(R.string.sessionout), 0);
				break;
			// Reloads the list without touching the update flags.
			case 1013:
				reRfeshListView();
				break;
			case 1005:
				// msg.obj holds the device count as text. For example, "3" is parsed to 3, saved
				// as "allDevice" = "3", and a detail request is started with 0 and 3.
				int equps = Integer.parseInt(msg.obj.toString());
				SystemConstants.application.savePreference("allDevice",
						String.valueOf(equps));
				// With zero devices there is nothing to fetch. The dialog is dismissed, the return
				// flags are set and the screen closes.
				if (equps == 0) {
					if(pdialog != null && pdialog.isShowing()){
						pdialog.dismiss();
					}
					ToastUtils.showToast(
							ChangeDeviceNameActivity.this,
							getStringResouce(R.string.nodevice), 0);
					SystemConstants.application.saveBooleanPreference(
							"fromAdd", true);
					SystemConstants.application.saveBooleanPreference(
							"close", true);
					finish();
					
				} else {
					if (equps <= 10) {
						new Thread(new EqupDetailThread(
								(String) SystemConstants.application
										.getPreference("ip"),
								SystemConstants.application
										.getPreference("sessionId").toString(),
								SystemConstants.application
										.getPreference("passWord").toString(),
								0, equps, handler)).start();
					} else {
						new Thread(new EqupDetailThread(
								(String) SystemConstants.application
										.getPreference("ip"),
								SystemConstants.application
										.getPreference("sessionId").toString(),
								SystemConstants.application
										.getPreference("passWord").toString(),
								0, equps, handler)).start();
					}
				}
				break;
			case 200:
				if(pdialog != null && pdialog.isShowing()){
					pdialog.dismiss();
				}
				// msg.obj is cast to a raw List and stored as business data under "equps". The
				// same "fromAdd" and "close" flags as in the zero-device path are then saved
				// before finishing.
				SystemConstants.application
						.saveBusinessDate(
								"equps",
								(List) msg.obj);
				SystemConstants.application.saveBooleanPreference(
						"fromAdd", true);
				SystemConstants.application.saveBooleanPreference(
						"close", true);
				finish();
				break;
			case 1009:
				if(pdialog != null && pdialog.isShowing()){
					pdialog.dismiss();
				}
				// These two outcomes use a modal dialog with a confirm button instead of a toast,
				// and the screen stays open.
				DialogUtil
						.showDialogWithPositivBnt(
								getStringResouce(R.string.deleteFaile),
								getStringResouce(R.string.dberror),
								getStringResouce(R.string.positive),
								ChangeDeviceNameActivity.this);
				break;
			case 1012:
				if(pdialog != null && pdialog.isShowing()){
					pdialog.dismiss();
				}
				DialogUtil
						.showDialogWithPositivBnt(
								getStringResouce(R.string.tips),
								getStringResouce(R.string.haddelete),
								getStringResouce(R.string.positive),
								ChangeDeviceNameActivity.this);
				break;
			}
		}
	}
}
