/*
 * Registers a new account from an email-form user name, a password typed twice and an image
 * captcha. At start a GetCheckStringThread fetches a captcha check value, delivered as message
 * 1503; the handler builds the image URL from it, downloads the bitmap on a worker thread and
 * shows it on LOADIMAGESUCCESS. Leaving the name field starts CheckUserNameThread, whose 1717
 * reply can set userHasAdd and block submission until the field gets focus again. Pressing
 * register validates the input and runs RegisterSubmitThread, whose outcome arrives as message
 * 200, 500 or 1001. checkContent, url, bitmap and userHasAdd carry state between these steps.
 */
package com.xc.hdscreen.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.CheckUserNameThread;
import com.xc.hdscreen.Thread.GetCheckStringThread;
import com.xc.hdscreen.Thread.RegisterSubmitThread;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.HttpUtils;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	/**
	 * 注册返回按钮
	 */
	private ImageView registerBack;
	/**
	 * 用户名和密码，验证码输入框
	 */
	private EditText userName, pwdInput, pwdEnsure, checkString;
	/**
	 * 验证码图片
	 */
	private View checkImage;
	/**
	 * 更换验证码
	 */
	private ImageView changeOne;
	/**
	 * 消息管理器
	 */
	private RegisterHandler handler;
	/**
	 * 注册按钮
	 */
	private Button registerAction;
	/**
	 * 提示控件
	 */
	private TextView registerTip;
	/**
	 * Row holding registerTip; made visible for an email format error or a taken name, and hidden
	 * when the name field gets focus.
	 */
	private LinearLayout registerTipRow;
	private ImageView alert;
	/**
	 * 验证码图片的URL
	 */
	private String url;
	/**
	 * 验证码的bitmap
	 */
	private Bitmap bitmap;
	/**
	 * 提示用的dialog
	 */
	private Dialog pdialog;
	/**
	 * 验证码校验值
	 */
	private String checkContent;
	/**
	 * 断开连接的消息码
	 */
	public static final int DISCONNECT = 1536;
	/**
	 * Private code posted by the image download threads once bitmap holds a new image.
	 */
	private static final int LOADIMAGESUCCESS = 1557;
	/**
	 * Set true only by a 1717 reply of "0"; reset when the name field gets focus or a valid name
	 * is sent for checking. While true, pressing register does nothing.
	 */
	private boolean userHasAdd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SystemConstants.Width == 640 || SystemConstants.Width == 480) {
			setContentView(R.layout.register_640_layout);
		} else {
			setContentView(R.layout.register_layout);
		}
		// initWedget creates the handler, so it must run before the check-value thread is started
		// with it.
		initWedget();
		initToListener();
		new Thread(new GetCheckStringThread(handler)).start();

	}

	private void initToListener() {
		registerBack.setOnClickListener(this);
		changeOne.setOnClickListener(this);
		registerAction.setOnClickListener(this);
		userName.setOnFocusChangeListener(this);
	}

	private void initWedget() {
		registerBack = (ImageView) findViewById(R.id.register_back);
		userName = (EditText) findViewById(R.id.registerName);
		pwdInput = (EditText) findViewById(R.id.registerPwd);
		pwdEnsure = (EditText) findViewById(R.id.registerPwdEnsure);
		checkString = (EditText) findViewById(R.id.checkString);
		checkImage = findViewById(R.id.checkImage);
		changeOne = (ImageView) findViewById(R.id.changeOne);
		handler = new RegisterHandler(Looper.myLooper());
		registerAction = (Button) findViewById(R.id.registerAction);
		registerTip = (TextView) findViewById(R.id.registertip);
		registerTipRow = (LinearLayout) findViewById(R.id.registertip_row);
		alert = (ImageView) findViewById(R.id.alert);
		pdialog = ShowDialog
				.getDialog(this, R.style.dialog, R.layout.dialog_layout);
		pdialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		// Once a check value has produced url, the same URL is downloaded again; a new check value
		// is requested only if none has arrived yet.
		case R.id.changeOne:
			if (url != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// bitmap is written here on the worker thread and read by the
						// LOADIMAGESUCCESS case; a null download posts nothing, so the current
						// image stays.
						bitmap = HttpUtils.getNetWorkBitmap(url);
						if (bitmap != null) {
							Message m = new Message();
							m.what = LOADIMAGESUCCESS;
							handler.sendMessage(m);
						}
					}
				}).start();
			} else {
				new Thread(new GetCheckStringThread(handler)).start();
			}
			break;
		case R.id.registerAction:
			// Submit checks run in order: empty name gives a toast, a name marked taken is
			// silently ignored, a non-email name shows the tip row, then checkInput, then an empty
			// captcha gives a toast.
			String user = userName.getText().toString().trim();
			if (TextUtils.isEmpty(user)) {
				ToastUtils
						.showToast(this,
								getStringResouce(R.string.register_user_isempty),
								Toast.LENGTH_SHORT);
			} else if (userHasAdd) {
				// 用户名已被注册，不提交
			} else {
				String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}"
						+ "\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\" + "."
						+ ")+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				if (user.matches(emailPattern)) {
					if (checkInput()) {
						if (!(checkString.getText().toString().trim())
								.equals("")) {
							pdialog.show();
							// Arguments go in this order: handler, captcha check value, typed
							// captcha, user name and password, all trimmed.
							new Thread(new RegisterSubmitThread(handler,
									checkContent, checkString.getText()
											.toString().trim(), userName
											.getText().toString().trim(),
									pwdInput.getText().toString().trim()))
									.start();
						} else {
							ToastUtils
									.showToast(
											RegisterActivity.this,
											getStringResouce(R.string.checkStringNot),
											Toast.LENGTH_SHORT);
						}
					}
				} else {
					registerTipRow.setVisibility(View.VISIBLE);
					registerTip
							.setText(getStringResouce(R.string.emailTypeError));
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 检查输入是否正确
	 */
	private boolean checkInput() {

		// The two passwords must match before length is checked: "abc" twice returns true, two
		// empty entries give the not-null toast, and 65 matching characters give the length toast.
		boolean result = false;
		String pwd = pwdInput.getText().toString().trim();
		String ensure = pwdEnsure.getText().toString().trim();

		if (!pwd.equals(ensure)) {
			ToastUtils.showToast(this,
					getStringResouce(R.string.ensurePwdFailed),
					Toast.LENGTH_SHORT);
		} else {
			if (pwd.equals("") || pwd.length() > 64) {
				if (pwd.length() > 64) {
					ToastUtils.showToast(this,
							getStringResouce(R.string.lenthfailed),
							Toast.LENGTH_SHORT);
				} else {
					ToastUtils.showToast(this,
							getStringResouce(R.string.pwdNotBeNull),
							Toast.LENGTH_SHORT);
				}

			} else {
				result = true;
			}
		}

		return result;

	}

	/**
	 * 根据校验值获取验证码图片的URL
	 * 
	 * @param checkCode
	 *			校验值
	 */
	public String getBitmapUrl(String checkCode) {
		// The check value is appended unencoded, giving
		// "<ip>/class/yzm2/phone_yzm.php?captchacheck=<value>".
		String ip = SystemConstants.application.getPreference("ip");
		StringBuilder requestdate = new StringBuilder(ip
				+ "/class/yzm2/phone_yzm.php?captchacheck=");
		requestdate.append(checkCode);
		DebugUtil.d("--requestUrl--", requestdate.toString());
		return requestdate.toString();
	}

	@SuppressLint("HandlerLeak")
	class RegisterHandler extends Handler {
		@SuppressLint("HandlerLeak")
		private RegisterHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only shows a toast; unlike the other cases it leaves the progress dialog as it is.
			case DISCONNECT:
				ToastUtils.showToast(RegisterActivity.this,
						getStringResouce(R.string.arpha), Toast.LENGTH_SHORT);
				break;
			case 200:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				// msg.obj carries the server's string: "161" shows the captcha-failed dialog, "1"
				// shows success and closes the screen, "162" shows the database-error dialog; any
				// other value only dismisses the dialog.
				String result = (String) msg.obj;
				if (result.equals("161")) {
					DialogUtil
							.showDialogWithPositivBnt(
									getStringResouce(R.string.registerFailed),
									getStringResouce(R.string.checkStringFailed),
									getResources()
											.getString(R.string.positive),
									RegisterActivity.this);
				} else if (result.equals("1")) {
					ToastUtils.showToast(RegisterActivity.this,
							getStringResouce(R.string.registerSucces),
							Toast.LENGTH_SHORT);
					finish();
				} else if (result.equals("162")) {
					DialogUtil.showDialogWithPositivBnt(
							getStringResouce(R.string.registerFailed),
							getStringResouce(R.string.serverDBError),
							getResources().getString(R.string.positive),
							RegisterActivity.this);
				}
				break;
			case 500:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getResources().getString(R.string.tips),
						getResources().getString(R.string.serverWrong),
						getResources().getString(R.string.positive),
						RegisterActivity.this);
				break;
			case 1001: // 链接错误
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getResources().getString(R.string.tips),
						getResources().getString(R.string.connfailed),
						getResources().getString(R.string.positive),
						RegisterActivity.this);
				break;
			case 1503:
				// The check value is kept for RegisterSubmitThread and turned into url; the image
				// is then fetched off the UI thread, since Android forbids network access on the
				// main thread.
				checkContent = (String) msg.obj;
				url = getBitmapUrl(checkContent);
				new Thread(new Runnable() {
					@Override
					public void run() {
						bitmap = HttpUtils.getNetWorkBitmap(url);
						if (bitmap != null) {
							System.out.println("~~~image~~");
							Message m = new Message();
							m.what = LOADIMAGESUCCESS;
							handler.sendMessage(m);
						}
					}
				}).start();
				break;
			case LOADIMAGESUCCESS:
				// Wraps the last downloaded bitmap and sets it as the background of the captcha
				// view.
				Drawable drawable = new BitmapDrawable(bitmap);
				checkImage.setBackgroundDrawable(drawable);
				break;
			case 1717:
				// Only a reply of "0" marks the name as taken; any other reply leaves the state as
				// it is.
				if (((String) msg.obj).equals("0")) {
					userHasAdd = true;
					registerTipRow.setVisibility(View.VISIBLE);
					registerTip
							.setText(getStringResouce(R.string.userHasAdded));
				}
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasfous) {
		// Gaining focus clears the taken flag and hides the tip; losing focus checks the email
		// format and, if it matches, asks the server whether the name exists.
		switch (view.getId()) {
		case R.id.registerName:
			if (hasfous) {
				userHasAdd = false;
				if (registerTipRow.isShown()) {
					registerTipRow.setVisibility(View.GONE);
				}
			} else {
				String name = userName.getText().toString().trim();
				String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}"
						+ "\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\" + "."
						+ ")+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				if (name.matches(emailPattern)) {
					userHasAdd = false;
					new Thread(new CheckUserNameThread(handler, name)).start();
				} else {
					registerTipRow.setVisibility(View.VISIBLE);
					registerTip
							.setText(getStringResouce(R.string.emailTypeError));
				}
			}
			break;
		}
	}

	private String getStringResouce(int id) {
		return getResources().getString(id);
	}
}
