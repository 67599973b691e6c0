/*
 * Shows and edits a user profile: it fills the name, real-name, email and phone rows from the
 * UserInfo cached in the application object, fetching it with UserInfoThread behind a progress
 * dialog when absent, and shows the avatar from the cache or downloads it. Tapping a row opens the
 * matching edit screen; the avatar row opens a popup that starts the camera or gallery, then a
 * crop activity, and the cropped bitmap is written as a JPEG under p2pIcon on external storage and
 * posted by UploadUserIconTask. Every background thread reports back through the single
 * UserInfoHandler by message code; the handler updates views and the cache and closes the shared
 * progress dialog.
 */
package com.xc.hdscreen.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.UserInfoThread;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.utils.DESUtil;
import com.xc.hdscreen.utils.DebugUtil;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.HttpUtils;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.ShowDialog;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManagerActivity extends BaseActivity implements OnClickListener {
	private ImageView userManBack;
	private RelativeLayout userIcon_row, name_row, realName_row, changePwd_row,
			email_row;
	private ImageView userIcon;
	private TextView userName;
	private PopupWindow window;

	private TextView email, phoneNumber;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * chain is camera or gallery, then crop.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Target file for the camera shot; set just before the capture intent so onActivityResult can
	 * hand the same file to the crop step.
	 */
	private File tempFile = null;
	/**
	 * The p2pIcon folder on external storage, shared by camera shots and cropped icons.
	 */
	private File tempDir = null;
	private String tempIconName = "";
	private String userIconDir;
	/**
	 * Cropped bitmap kept until the upload thread reports success (code 2), when it is cached and
	 * shown.
	 */
	private Bitmap photo;
	private UserInfoHandler handler;
	/**
	 * One progress dialog shared by the user-info fetch and the icon upload; each handler case
	 * that ends one of those dismisses it if showing.
	 */
	private Dialog dialog;
	private TextView realName;
	private UserInfo info;
	private Bitmap bitmap;
	/**
	 * Set in onDestroy so messages that arrive from still-running threads after the activity is
	 * gone are ignored.
	 */
	private boolean destroyed = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens 640 or 480 pixels wide get a separate layout; both must define the same view
		// ids, since intWedget looks them all up unconditionally.
		if (SystemConstants.Width == 640 || SystemConstants.Width == 480) {
			setContentView(R.layout.usermanager_640_activity);
		} else {
			setContentView(R.layout.usermanager_activity);
		}

		// Must run before anything else: it creates the handler that UserInfoThread and the
		// download thread post to.
		intWedget();
		initToListener();
		userIconDir = Environment.getExternalStorageDirectory().getPath();
		tempDir = FileUtil.getDir(userIconDir + "/p2pIcon");
		// With no cached info the rows stay empty until the thread posts 200, whose handler case
		// re-reads the cache and calls initDate.
		info =  (UserInfo) SystemConstants.application.getBusinessDate("userInfo");
		if (info == null) {
            dialog = ShowDialog.getDialog(this,R.style.dialog,R.layout.dialog_layout);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
			new Thread(new UserInfoThread(handler)).start();
		} else {
			initDate(info);
		}
	}

	private void initToListener() {
		userIcon_row.setOnClickListener(this);
		name_row.setOnClickListener(this);
		realName_row.setOnClickListener(this);
		email_row.setOnClickListener(this);
		changePwd_row.setOnClickListener(this);
		userManBack.setOnClickListener(this);
	}

	/**
	 * The avatar comes from the "userIcon" cache entry if present; otherwise a placeholder is
	 * shown and a worker thread downloads the image and posts code 7 (bitmap in obj) or 6. Text
	 * rows are only overwritten when the cached value is non-empty, so layout defaults remain for
	 * empty fields.
	 */
	private void initDate(final UserInfo info) {
		bitmap = (Bitmap) SystemConstants.application.getBusinessDate("userIcon");
		if(bitmap != null){
			userIcon.setImageBitmap(bitmap);
		}else{
			userIcon.setImageResource(R.drawable.manager_title);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bitmap = HttpUtils.getNetWorkBitmap(info.getUserIconPath());
					System.out.println("--ICONPATH--"+info.getUserIconPath());
					if(bitmap != null){
						Message m = new Message();
						m.what = 7;
						m.obj = bitmap;
						handler.sendMessage(m);
					}else{
						Message m = new Message();
						m.what = 6;
						handler.sendMessage(m);
					}
				}
			}).start();
		}
		if (!info.getSubName().equals("")) {
			userName.setText(info.getSubName());
		}
		if (!info.getEmail().equals("")) {
			email.setText(info.getEmail());
		}
		if (!info.getPhoneNumber().equals("")) {
			phoneNumber.setText(info.getPhoneNumber());
		}
		if (!info.getRealName().equals("")) {
			realName.setText(info.getRealName());
		}
	}

	private void intWedget() {
		userIcon = (ImageView) findViewById(R.id.userIcon);
		userName = (TextView) findViewById(R.id.user);
		userIcon_row = (RelativeLayout) findViewById(R.id.userImage_row);
		name_row = (RelativeLayout) findViewById(R.id.name_row);
		realName_row = (RelativeLayout) findViewById(R.id.realName_row);
		email_row = (RelativeLayout) findViewById(R.id.email_row);
		changePwd_row = (RelativeLayout) findViewById(R.id.changPwd_row);
		email = (TextView) findViewById(R.id.email);
		phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		userManBack = (ImageView) findViewById(R.id.user_back);
		realName = (TextView) findViewById(R.id.realName);
		// Bound to the looper of the calling thread, the main thread here, so handleMessage may
		// touch views.
		handler = new UserInfoHandler(Looper.myLooper());
	}

	/**
	 * Re-reads the cached user info each time the screen becomes visible, so the rows and avatar
	 * follow the current cache contents.
	 */
	protected void onResume() {
		System.out.println("--user--");
		UserInfo user = (UserInfo) SystemConstants.application.getBusinessDate("userInfo");
		if (user != null) {
			initDate(user);
		}
		super.onResume();
	};

	/**
	 * Each profile row opens its edit screen with the current value as an extra; the back button
	 * also closes an open icon popup before finishing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userImage_row:
			window = changeUserIconSelect();
			window.showAtLocation(userIcon_row, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.name_row:
			Intent intent = new Intent(this, SubNameChangeActivity.class);
			// Prefers the cached name; falls back to what the row currently shows when info has
			// not loaded yet.
			if(info !=  null)
			   intent.putExtra("orginName", info.getSubName());
			else 
				intent.putExtra("orginName", userName.getText().toString());
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open, 0); 
			break;
		case R.id.realName_row:
			Intent intent2 = new Intent(this, RealNameActivity.class);
			intent2.putExtra("realName", realName.getText().toString());
			startActivity(intent2);
			overridePendingTransition(R.anim.activity_open, 0); 
			break;
		case R.id.changPwd_row:
			Intent intent3 = new Intent(this, ChangePwdActivity.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.activity_open, 0); 
			break;
		case R.id.email_row:
			Intent intent4 = new Intent(this, EmailChangeActivity.class);
			intent4.putExtra("email", email.getText().toString());
			startActivity(intent4);
			overridePendingTransition(R.anim.activity_open, 0); 
			break;
		case R.id.user_back:
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-screen popup with camera, gallery and cancel buttons; tapping the translucent
	 * backdrop or cancel closes it. Each button handler dismisses through the window field, which
	 * onClick assigns from this method's return value.
	 */
	private PopupWindow changeUserIconSelect() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.user_icon_selecot, null);
		Button cancleSelect = (Button) view.findViewById(R.id.cancleSelect);
		RelativeLayout popPage = (RelativeLayout) view
				.findViewById(R.id.popcontent);
		// Alpha 125 of 255 makes the backdrop about half transparent over the profile screen.
		popPage.getBackground().setAlpha(125);
		cancleSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		popPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		Button camera = (Button) view.findViewById(R.id.camera);
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				// The camera writes its full image to this file because EXTRA_OUTPUT is set, so
				// the result intent carries no data and onActivityResult uses tempFile instead.
				tempFile = new File(tempDir, getPhotoFileName());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
			}
		});

		Button garrey = (Button) view.findViewById(R.id.imageCore);
		garrey.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");

				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});
		PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		// A background drawable is set together with outside-touchable so touches outside the
		// popup dismiss it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);

		return window;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results supply the picked image as data's URI; camera results are checked for
		// RESULT_OK and read from tempFile; crop results carry the bitmap in their extras.
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				// 得到图片的全路径
				startPhotoZoom(data.getData(), 100);
			}
			break;
		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK && tempFile != null) {
				startPhotoZoom(Uri.fromFile(tempFile), 100);
			}
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Takes the cropped bitmap from the "data" extra, saves it as <millis>.jpeg in tempDir at
	 * quality 100, shows the progress dialog and starts the upload. The upload path is rebuilt
	 * from external storage plus /p2pIcon, which matches iconTemp only because tempDir was created
	 * from the same root in onCreate.
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {

			photo = (Bitmap) bundle.getParcelable("data");
			tempIconName = System.currentTimeMillis() + ".jpeg";
			File iconTemp = new File(tempDir, tempIconName);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(iconTemp);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(dialog != null){
				dialog.show();
			}
			// The upload URL is the stored server address with the setuserimg route and the stored
			// session id as a query parameter.
			String seeeion = SystemConstants.application.getPreference("sessionId");
			String upurl = SystemConstants.application.getPreference("ip")+"/index.php?r=service/service/setuserimg&session_id="+seeeion;
			new Thread(new UploadUserIconTask(upurl, Environment
					.getExternalStorageDirectory().getPath()
					+ "/p2pIcon/" + tempIconName)).start();
		}

	}

	/**
	 * Asks a crop activity for a 13:11 crop scaled to 130 by 110 pixels; return-data true makes it
	 * send the bitmap back in the result extras, which setPicToView reads.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 13);
		intent.putExtra("aspectY", 11);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 130);
		intent.putExtra("outputY", 110);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Drops queued messages; the destroyed flag covers messages posted after this point by
		// threads that are still running.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Sends one file as a multipart POST and turns the server reply into a handler code: 2 on
	 * success, 3 or 4 for two specific server codes, 8 for an empty reply or any other code, 1
	 * with the message text when an exception is thrown.
	 */
	class UploadUserIconTask implements Runnable {

		private String upurl;
		private String filepath;

		private UploadUserIconTask(String upurl, String filePath) {
			super();
			this.upurl = upurl;
			this.filepath = filePath;
		}

		@Override
		public void run() {
			HttpURLConnection httpURLConnection = null;
			DataOutputStream dos = null;
			FileInputStream fis = null;
			BufferedReader br = null;
			try {
				String end = "\r\n";
				String twoHyphens = "--";
				// Body layout written below: "--******", the part header naming field Filedata and
				// the file's last path segment (".../p2pIcon/123.jpeg" gives "123.jpeg"), a blank
				// line, the raw bytes, then "\r\n--******--\r\n".
				String boundary = "******";
				URL url = new URL(upurl);
				httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("Charset", "UTF-8");
				httpURLConnection.setRequestProperty("Content-Type",
						"multipart/form-data;" + "boundary=" + boundary);
				dos = new DataOutputStream(
						httpURLConnection.getOutputStream());
				dos.writeBytes(twoHyphens + boundary + end);
				dos.writeBytes("Content-Disposition: form-data; "
						+ "name=\"Filedata\"; filename=\""
						+ filepath.substring(filepath.lastIndexOf("/") + 1)
						+ "\"" + end);
				dos.writeBytes(end);

				fis = new FileInputStream(filepath);
				byte[] buffer = new byte[8192]; // 8k
				int count = 0;
				// Copies the file in 8 KB chunks so the whole image never sits in one array.
				while ((count = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, count);
				}
				fis.close();

				dos.writeBytes(end);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
				dos.flush();
				// Reading the response finishes the request; only the first line is used.
				InputStream is = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "utf-8");
				br = new BufferedReader(isr);
				String result = br.readLine();
				if (result == null) {
					Message m = new Message();
					m.what = 8;
					handler.sendMessage(m);
					return;
				}
				// The reply is Base64 text that decodes to DES ciphertext; the key is the MD5 of
				// the stored password, and the plaintext is JSON whose "data" array starts with
				// the result code.
				String datas = DESUtil.decryptDES(Base64.decode(result, 3),
						MD5Util.getMD5Encoding(SystemConstants.application.getPreference("passWord").toString()));
				DebugUtil.d("--addresult--", datas);
				JSONObject object = new JSONObject(datas);
				JSONArray array = object.getJSONArray("data");
				String Code = array.getString(0);
				// Code "151" maps to message 3 (imageError dialog), "154" to message 4 (noFileUp
				// dialog), "1" to success.
				if (Code.equals("151")) {
					Message m = new Message();
					m.what = 3;
					handler.sendMessage(m);
					return;
				}
				if (Code.equals("154")) {
					Message m = new Message();
					m.what = 4;
					handler.sendMessage(m);
					return;
				}
				if (Code.equals("1")) {
					Message m = new Message();
					m.what = 2;
					handler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = 8;
					handler.sendMessage(m);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Besides reporting code 1, the exception text is put into the activity title on
				// the UI thread.
				final String title = e.getMessage();
				UserManagerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserManagerActivity.this.setTitle(title);
					}
				});
				Message m = new Message();
				m.what = 1;
				m.obj = e.getMessage();
				handler.sendMessage(m);
			} finally {
				// Closes everything even after an early return or exception; the explicit
				// fis.close above makes this a second close for the input stream.
				FileUtil.closeQuietly(fis);
				FileUtil.closeQuietly(dos);
				FileUtil.closeQuietly(br);
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}

		}
	}

	/**
	 * Routes every background result by message code; codes 200, 500, 800, 1001 and 1021 are not
	 * sent from this class, and the only other holder of the handler here is UserInfoThread.
	 */
	class UserInfoHandler extends Handler {
		private UserInfoHandler(Looper looper) {
			super(looper);
		};

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 1:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getResources().getString(R.string.operateFaile),
						getResources().getString(R.string.uploadFailed),
						getResources().getString(R.string.positive),
						UserManagerActivity.this);
				break;
			case 2:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				SystemConstants.application.saveBusinessDate("userIcon",photo);
				userIcon.setImageBitmap(photo);
				ToastUtils.showToast(
						UserManagerActivity.this,
						getResources().getString(R.string.uploadSuccess),
						Toast.LENGTH_SHORT);
				break;
			case 3:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getResources().getString(R.string.operateFaile),
						getResources().getString(R.string.imageError),
						getResources().getString(R.string.positive),
						UserManagerActivity.this);
				break;
			case 4:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getResources().getString(R.string.operateFaile),
						getResources().getString(R.string.noFileUp),
						getResources().getString(R.string.positive),UserManagerActivity.this);

				break;
			case 200:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Reloads the cached info into the field so later name-row taps use it, then
				// repaints the rows.
				info = (UserInfo) SystemConstants.application.getBusinessDate("userInfo");
				initDate((UserInfo) SystemConstants.application.getBusinessDate("userInfo"));
				break;
			case 500:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(UserManagerActivity.this, getResources()
						.getString(R.string.serverWrong), Toast.LENGTH_SHORT);
				break;
			case 1001:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(UserManagerActivity.this, getResources()
						.getString(R.string.connfailed), Toast.LENGTH_SHORT);

				break;
			case 800:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(UserManagerActivity.this, getResources()
						.getString(R.string.sessionout), Toast.LENGTH_SHORT);

				break;
			case 1021:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(UserManagerActivity.this, getResources()
						.getString(R.string.notheInfo), Toast.LENGTH_SHORT);

				break;
			case 8:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				DialogUtil.showDialogWithPositivBnt(
						getResources().getString(R.string.operateFaile),
						getResources().getString(R.string.serverError),
						getResources().getString(R.string.positive),UserManagerActivity.this);
				break;
			// Icon download failed; the placeholder set in initDate stays.
			case 6:
				ToastUtils.showToast(UserManagerActivity.this, getResources()
						.getString(R.string.downloadIconFailed), Toast.LENGTH_SHORT);
				break;
			case 7:
				Bitmap bmp = (Bitmap) msg.obj;
				userIcon.setImageBitmap(bmp);
				// Caching the downloaded bitmap lets later initDate calls show it without another
				// download.
				SystemConstants.application.saveBusinessDate("userIcon", msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds names like "IMG_" then year, month, day, an underscore, hour, minute, second and
	 * ".jpg"; the quotes keep IMG literal. Two shots in the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
}
