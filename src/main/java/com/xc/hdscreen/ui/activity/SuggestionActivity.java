/*
 * Collects user feedback: a message, a required e-mail address, an optional phone number and an
 * optional photo, and submits them as JSON through BitdogInterface command 2050. Tapping the image
 * slot opens PicChangeDialog, whose two buttons route back into onClick. Each button asks for a
 * permission with request code 3 (gallery) or 4 (camera), and doAction receives that same code to
 * open the picker. onActivityResult then stores the chosen file path in address and shows a
 * preview. check() validates and sends the form, and the final answer arrives later in
 * feedBackEvent, which closes the screen on success.
 */
package com.xc.hdscreen.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.dialog.PicChangeDialog;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.MediaUtils;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private EditText suggest, write_num, writePhoneDown;
    private TextView add_img_text, commit;
    private ImageView add_img, show_img;
    private static int request_pic = 0x01;
    /**
     * address holds the absolute path of the attached picture and stays null until one is chosen.
     */
    private String sugg, num, phoneNumber, address;
    private Context context;
    FrameLayout frameLayout;
    private PicChangeDialog picChangeDialog;
    private List<String> list = new ArrayList<>();
    /**
     * Camera output target. Its name is fixed once in onCreate, so a second photo in the same
     * session is written to the same file.
     */
    private File tempFile = null;
    private File tempDir = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        context = this;
        findViews();
        // The directory is created before the camera can be launched, so the capture file has
        // somewhere to go; mkdirs also creates any missing parents.
        tempDir = new File(FileManager.getIconFileDir());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.sugg_title);
        suggest = (EditText) findViewById(R.id.sugg_edit);
        add_img_text = (TextView) findViewById(R.id.add_text);
        write_num = (EditText) findViewById(R.id.write_down);
        writePhoneDown = (EditText) findViewById(R.id.write_phone_down);
        add_img = (ImageView) findViewById(R.id.add_img);
        commit = (TextView) findViewById(R.id.tj);
        show_img = (ImageView) findViewById(R.id.show_img);
        frameLayout = (FrameLayout) findViewById(R.id.frame);

        titleView.setTitle(R.string.suggest);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The dialog's camera and gallery buttons use this activity as their click listener, which
        // is why onClick also handles R.id.choose_picture and R.id.icon_camera.
        picChangeDialog = new PicChangeDialog(this);
        picChangeDialog.setCameraClick(this);
        picChangeDialog.setPitureClick(this);
        commit.setOnClickListener(this);
        add_img.setOnClickListener(this);
    }

    /**
     * Checks in order and stops at the first failure: empty message, then empty e-mail, then
     * e-mail format via Patterns.EMAIL_ADDRESS. The phone number is not checked and may be empty.
     */
    public void check() {
        sugg = suggest.getText().toString().trim();
        num = write_num.getText().toString().trim();
        phoneNumber = writePhoneDown.getText().toString().trim();
        if (TextUtils.isEmpty(sugg)) {
            Toast.makeText(this, getString(R.string.content_null), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(num)) {
            Toast.makeText(this, getString(R.string.account_null), Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(num).matches()) {
            Toast.makeText(this, getString(R.string.mail_error), Toast.LENGTH_SHORT).show();
        } else {
            String feedBackJson = String.format("{\"message\":\"%s\",\"email\":\"%s\",\"phone\":\"%s\",\"pic\":\"%s\"}",
                    escapeJson(sugg), escapeJson(num), escapeJson(phoneNumber), escapeJson(address));
            // exec returns at once, and result 0 only means the request was accepted. A progress
            // dialog is then shown and feedBackEvent later reports the real outcome; any other
            // value shows nothing.
            Result result = BitdogInterface.getInstance().exec(2050, feedBackJson, 1);
            if (result.getExecResult() == 0) {
                showProgressDialog();
            }
        }
    }

    // 转义 JSON 字符串中的特殊字符，null 仍输出为 "null"
    private static String escapeJson(String value) {
        // JSONObject.quote escapes the text and wraps it in quotes. The substring strips those two
        // quotes so the value fits inside the quoted %s placeholders. Example: say "hi" becomes
        // say \"hi\".
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    @Subscribe
    public void feedBackEvent(Result result) {
        // A null event only clears the progress dialog.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("feedBackEvent----result------ %s", result).print();
        // Events for other commands are ignored, so only the feedback reply can close this screen.
        if (result.getCmd() == 2050) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.send_success));
                finish();
            } else {
                // A non-zero result goes to the shared error handler together with the command and
                // payload.
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tj:   //提交
                check();
                break;
            case R.id.add_img:
                picChangeDialog.show();
                break;
            case R.id.choose_picture:
                if (picChangeDialog.isShowing()) {
                    picChangeDialog.dismiss();
                }
                // The dialog is dismissed first, then storage permission is requested. Code 3 is
                // what doAction matches to open the gallery.
                checkThePermisson(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3, getString(R.string.write_permi));
                break;
            case R.id.icon_camera:
                if (picChangeDialog.isShowing()) {
                    picChangeDialog.dismiss();
                }
                checkThePermisson(this, new String[]{Manifest.permission.CAMERA}, 4, getString(R.string.camera_permi));
                break;
            default:

                break;
        }
    }


    @Override
    public void doAction(int requestCode) {
        // These request codes match the ones passed to checkThePermisson in onClick: 3 opens the
        // gallery, and 4 starts the camera writing into tempFile.
        super.doAction(requestCode);
        switch (requestCode) {
            case 3:
                MediaUtils.openLocalImage(this);
                break;
            case 4:
                MediaUtils.takePhoto(tempFile, this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves address and the preview unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 5001:  //相机
                // Camera result: the photo is read from tempFile rather than from the returned
                // Intent. The preview is shown only if a content URI could be built.
                Uri contentUri = MediaUtils.getImgUri(SuggestionActivity.this, tempFile);
                if (contentUri != null) {
                    if (null != tempFile) {
                        address = tempFile.getAbsolutePath();
                    }
                    add_img.setVisibility(View.GONE);
                    add_img_text.setVisibility(View.GONE);
                    Glide.with(this).load(contentUri).into(show_img);
                }
                break;
            case 5002:    //相册
                // Gallery result: the URI is turned into a file path, which becomes address and is
                // also loaded into the preview.
                if (data != null) {
                    Uri uri = data.getData();
                    address = MediaUtils.getRealPathFromURI(this, uri);
                    Glide.with(this).load(address).into(show_img);
                    add_img_text.setVisibility(View.GONE);
                    add_img.setVisibility(View.GONE);
                }
                break;
        }
    }
}
