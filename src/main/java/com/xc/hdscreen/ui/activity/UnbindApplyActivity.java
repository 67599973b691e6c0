/*
 * Collects an unbind request for a device: the user scans the device's QR code to get its serial,
 * takes a photo that is cropped with UCrop, fills in email and name, and ticks an agreement box
 * before the submit button is enabled. Results from the scanner, camera and cropper all come back
 * through onActivityResult, which stores serial and imgUri. submit checks these fields and sends
 * command 4002 through BitdogInterface. The reply arrives as an EventBus Result in unbindApply,
 * which deletes the photo files and closes the screen on success. The first camera use goes
 * through checkThePermisson, whose action code comes back in doAction.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.MediaUtils;
import com.xc.hdscreen.utils.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class UnbindApplyActivity extends BaseActivity implements View.OnClickListener {


    private EditText mEmail;
    private EditText mName;
    private ImageView mScanImg;
    private TextView mScanTipsText;
    private TextView mSerialNumberText;
    private ImageView mUploadImg;
    private TextView mClickUploadText;
    private ImageView mSelectAgree;
    private TextView mAgreeText;
    private TextView mUnbindApply;
    private TitleView mTitle;
    private ImageView mTakePhotoimg;
    /**
     * Tracks the agreement checkbox; submit runs only while it is true, and the apply button's
     * enabled state and background follow it.
     */
    private boolean isChoose = false;
    private Context mContext;
    /**
     * Directory for photo files; it is created in onCreate if missing and is handed to the cropper
     * along with each capture.
     */
    private File tempDir = null;
    /**
     * Camera output target; it gets a fresh name before each retake and is deleted after a
     * successful submit and in onDestroy.
     */
    private File tempFile = null;
    /**
     * Request code for the QR scan, matched again in onActivityResult.
     */
    private static final int UNBIND_SCAN_RESULT_CODE = 7;
    /**
     * Path of the cropped image, set only after a successful crop; submit refuses to send while it
     * is empty.
     */
    private String imgUri;
    /**
     * Device serial returned by the scanner under the scan_result extra.
     */
    private String serial;
    /**
     * The cropped image file, kept from submit so unbindApply can delete it after a successful
     * reply.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_apply);
        mContext = this;
        initView();

        // The directory must exist before tempFile is named in it and before the camera writes
        // there.
        tempDir = new File(FileManager.getIconFileDir());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.unbind_title);
        mEmail = (EditText) findViewById(R.id.email);
        mName = (EditText) findViewById(R.id.name_unbind);
        mScanImg = (ImageView) findViewById(R.id.scan_img);
        mScanTipsText = (TextView) findViewById(R.id.scan_tips_text);
        mSerialNumberText = (TextView) findViewById(R.id.serial_number_text);
        mUploadImg = (ImageView) findViewById(R.id.upload_img);
        mClickUploadText = (TextView) findViewById(R.id.click_upload_text);
        mSelectAgree = (ImageView) findViewById(R.id.select_agree);
        mTakePhotoimg = (ImageView) findViewById(R.id.take_photo_img);
        mAgreeText = (TextView) findViewById(R.id.agree_text);
        mUnbindApply = (TextView) findViewById(R.id.unbind_apply);
        mTitle.setTitle(getString(R.string.unbundle_apply_tx));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts in the unchecked look; the same dark grey is restored whenever the agreement is
        // unticked.
        mUnbindApply.setBackgroundColor(Color.parseColor("#1a1a1a"));
        mScanImg.setOnClickListener(this);
        mUploadImg.setOnClickListener(this);
        mSelectAgree.setOnClickListener(this);
        mUnbindApply.setOnClickListener(this);
        mSerialNumberText.setOnClickListener(this);
        mTakePhotoimg.setOnClickListener(this);
        // The whole agreement row toggles the checkbox too, handled in the same branch as
        // select_agree.
        findViewById(R.id.agree_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_img:
                scanImg();
                break;
            case R.id.select_agree:
            case R.id.agree_layout:
                // Flips the checkbox: checked goes to the choice icon, a disabled button and grey;
                // unchecked goes to choice2, an enabled button and the login_bt background.
                // isChoose is inverted last in both branches.
                if (isChoose) {
                    mSelectAgree.setImageResource(R.drawable.choice);
                    mUnbindApply.setEnabled(false);
                    mUnbindApply.setBackgroundColor(Color.parseColor("#1a1a1a"));
                    isChoose = !isChoose;
                } else {
                    mSelectAgree.setImageResource(R.drawable.choice2);
                    mUnbindApply.setEnabled(true);
                    mUnbindApply.setBackgroundResource(R.drawable.login_bt);
                    isChoose = !isChoose;
                }
                break;
            case R.id.unbind_apply:
                // The isChoose test guards submit even if the button were clickable while
                // unticked.
                if (isChoose)
                    submit();

                break;

            case R.id.serial_number_text:
                scanImg();
                break;

            case R.id.upload_img:
                // The 4 passed here is the action code doAction matches to start the camera.
                checkThePermisson(mContext, new String[]{"android.permission.CAMERA"}, 4, getString(R.string.camera_permi));

                break;
            case R.id.take_photo_img:
                // Retaking deletes the previous capture first and picks a new file name, so an
                // earlier photo is not left behind in tempDir.
                try {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
                MediaUtils.takePhoto(tempFile, this);
                break;
        }
    }

    private void scanImg() {

        // Opens QRActivity for a result with request code 7; the startMode extra is passed through
        // as given.
        Intent intent = new Intent(mContext, QRActivity.class);
        intent.putExtra("startMode", 509);
        startActivityForResult(intent, UNBIND_SCAN_RESULT_CODE);

    }

    private void submit() {
        // Checks run in order email, name, serial, image; the first empty one shows its toast and
        // stops. Whitespace-only input counts as empty after trim.
        String email = mEmail.getText().toString().trim();
        String name = mName.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.ToastMessage(this, getString(R.string.account_null));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.ToastMessage(this, getString(R.string.mail_null));
            return;
        }
        if (TextUtils.isEmpty(serial)) {
            ToastUtils.ToastMessage(this, getString(R.string.qr_device));
            return;
        }
        if (TextUtils.isEmpty(imgUri)) {
            ToastUtils.ToastMessage(this, getString(R.string.add_pic));
            return;
        }
        // The pic value sent is rebuilt as the icon directory followed by the cropped file's name,
        // not imgUri itself. JSONObject.quote escapes each value into a quoted JSON string.
        file = new File(imgUri);
        String name1 = "";

        if (file != null) {
            name1 = FileManager.getIconFileDir() + file.getName();
        }
        //4002  ---设备解绑申请
        Result exec = BitdogInterface.getInstance().exec(4002, String.format("{\"device_id\":%s,\"email\":%s,\"pic\":%s}", JSONObject.quote(serial), JSONObject.quote(email), JSONObject.quote(name1)), 1);
        // A zero exec result only means the command was accepted; the outcome arrives later in
        // unbindApply, which dismisses the dialog on success.
        if (exec.getExecResult() == 0) {
            showProgressDialog();
        }


    }

    /**
     * EventBus delivers every Result here, so the cmd check keeps only replies to 4002. A null
     * result just dismisses the progress dialog. A success shows a toast, removes both the camera
     * capture and the cropped file, and closes the screen. Any other code goes to handleError.
     */
    @Subscribe
    public void unbindApply(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("UnbindApplyActivity----result------ %s", result).print();
        if (result.getCmd() == 4002) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.apply_info));
                tempFile.delete();
                file.delete();
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; a cancelled camera, scan or crop leaves the current
        // fields unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5001:
                    // After capture, the Uri of tempFile is passed to MediaUtils.initUCrop
                    // together with tempDir; the crop result comes back under UCrop.REQUEST_CROP.
                    MediaUtils.initUCrop(MediaUtils.getImgUri(this, tempFile), tempDir, this);

                    break;
                case UNBIND_SCAN_RESULT_CODE://二维码扫描

                    serial = data.getStringExtra("scan_result");
                    // An empty scan leaves the scan prompt visible; a non-empty serial swaps the
                    // scan icon and tip for the serial text, which can be tapped to scan again.
                    if (!TextUtils.isEmpty(serial)) {
                        mScanImg.setVisibility(View.GONE);
                        mScanTipsText.setVisibility(View.GONE);
                        mSerialNumberText.setVisibility(View.VISIBLE);
                        mSerialNumberText.setText(serial);
                    }
                    break;

                case UCrop.REQUEST_CROP:  //截图

                    if (resultCode == RESULT_OK) {
                        Uri uri = UCrop.getOutput(data);
                        KLog.getInstance().e("UCrop.REQUEST_CROP-----imguri %s", uri).print();
                        if (uri != null) {
                            // Only the file path is kept; the upload placeholder is hidden and the
                            // preview image, which retakes a photo when tapped, shows the crop via
                            // Glide.
                            imgUri = uri.getPath();
                            mUploadImg.setVisibility(View.GONE);
                            mClickUploadText.setVisibility(View.GONE);
                            mTakePhotoimg.setVisibility(View.VISIBLE);
                            Glide.with(this).load(imgUri).into(mTakePhotoimg);

                        }
                    } else if (resultCode == UCrop.RESULT_ERROR) { //截取失败
                        UCrop.getError(data);
                    }
                    break;

                case UCrop.RESULT_ERROR:    //截取失败
                    UCrop.getError(data);
                    break;
            }
        }
    }

    /**
     * Receives the action code given to checkThePermisson; 4, from the upload_img tap, captures
     * into the current tempFile.
     */
    @Override
    public void doAction(int action) {
        super.doAction(action);
        switch (action) {
            case 4:
                MediaUtils.takePhoto(tempFile, this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes any leftover camera capture; after a successful submit it is already gone, so
        // the exists check skips it. Exceptions from delete are only logged.
        try {
            if (null != tempFile && tempFile.exists())
                tempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
