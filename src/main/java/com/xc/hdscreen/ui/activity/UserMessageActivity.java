/*
 * Shows the signed-in user's profile and lets them edit nickname, real name, password and avatar.
 * onResume reads the cached UserInfo from BitdogInterface and fills the views, closing the screen
 * if none is cached. An avatar change runs the picker or camera (after a permission check answered
 * in doAction), then UCrop, then Luban compression, then command 2029 to upload the file. Its
 * EventBus reply triggers command 2005 to fetch the profile again, and that reply in getUserInfo
 * stores the new UserInfo and refreshes the names. The cropped bitmap is kept in photo so the
 * avatar can be shown as soon as the upload succeeds.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.file.FileManager;
import com.gzch.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.dialog.PicChangeDialog;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.MediaUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UserMessageActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout nickname_rel, realname_rel;
    private RelativeLayout change_psw_rel;
    private UserInfo info;
    private TextView username, name_nick, name_real, email_addr;
    private CircleImageView circleImageView;
    private final int requestCode = 403;
    private final int requestSystemPic = 1003;
    private final int resultCrop = 1024;
    private String name;
    private TitleView titleView;
    private PicChangeDialog picChangeDialog;
    private Context context;
    /**
     * Camera capture target inside tempDir, named once in onCreate; onActivityResult builds its
     * Uri for cropping.
     */
    private File tempFile = null;
    private File tempDir = null;
    /**
     * Cropped, uncompressed bitmap decoded in onActivityResult and shown once the 2029 upload
     * succeeds.
     */
    private Bitmap photo;
    /**
     * Path of the Luban-compressed file that is uploaded and recorded as the user's icon path.
     */
    private String imgpath;
    private View password_view, include_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        context = this;
        findViews();
        // tempDir must exist before tempFile is named in it and before Luban writes its output
        // there.
        tempDir = new File(FileManager.getIconFileDir());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once, so any newer UserInfo stored under userInfo
        // appears when the user returns to this screen.
        info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
        if (null != info) {
            name_nick.setText(info.getSubName());
            name_real.setText(info.getRealName());
            email_addr.setText(info.getEmail());
            // The header shows the nickname unless its text is the literal string "null", in which
            // case it falls back to the email.
            if (!name_nick.getText().equals("null")) {
                username.setText(info.getSubName());
            } else {
                username.setText(info.getEmail());
            }
            Glide.with(this).load(info.getUserIconPath()).into(circleImageView);
        } else {
            // Without cached info there is no profile to show, so the login prompt is set and the
            // screen finishes.
            username.setText(R.string.please_login);
            finish();
        }

    }

    /**
     * Does the same text filling as onResume without reloading the avatar; it runs after the 2005
     * reply, so the bitmap set after the upload stays in place.
     */
    private void setName(UserInfo info) {
        if (info != null) {
            name_nick.setText(info.getSubName());
            name_real.setText(info.getRealName());
            email_addr.setText(info.getEmail());
            if (!name_nick.getText().equals("null")) {
                username.setText(info.getSubName());
            } else {
                username.setText(info.getEmail());
            }
        }
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.msg_set_title);
        circleImageView = (CircleImageView) findViewById(R.id.pic);
        username = (TextView) findViewById(R.id.username);
        name_nick = (TextView) findViewById(R.id.name_nick);
        name_real = (TextView) findViewById(R.id.name_real);
        email_addr = (TextView) findViewById(R.id.email_textview);
        titleView.setTitle(R.string.msg_person);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setBackgroundResource(android.R.color.transparent);
        nickname_rel = (LinearLayout) findViewById(R.id.nickname_rel);
        realname_rel = (LinearLayout) findViewById(R.id.realname_rel);
        change_psw_rel = (RelativeLayout) findViewById(R.id.changepsw_rel);
        password_view = findViewById(R.id.password_view);
        // A non-empty cached wechat or facebook token hides the password row and its divider; if
        // both are empty they stay visible.
        String wechat_token = StringCache.getInstance().queryCache("wechat_token", "");
        String facebook_token = StringCache.getInstance().queryCache("facebook_token", "");
        if (!TextUtils.isEmpty(wechat_token) || !TextUtils.isEmpty(facebook_token)) {
            change_psw_rel.setVisibility(View.GONE);
            password_view.setVisibility(View.GONE);
        }
        findViewById(R.id.test_version).setOnClickListener(this);
        include_icon = findViewById(R.id.include_icon);
        nickname_rel.setOnClickListener(this);
        realname_rel.setOnClickListener(this);
        change_psw_rel.setOnClickListener(this);
        circleImageView.setOnClickListener(this);
        // The dialog must exist before its listeners are set; its camera and picture buttons
        // report to this activity's onClick, which handles them as icon_camera and choose_picture.
        createDialog();
        picChangeDialog.setCameraClick(this);
        picChangeDialog.setPitureClick(this);
    }

    public void createDialog() {
        picChangeDialog = new PicChangeDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nickname_rel:
                // The second argument picks the field (0 from the nickname row, 1 from the real
                // name row), and the current text is passed along.
                Action.startUserMsg_SettingActivity(this, 0, name_nick.getText().toString());
                break;

            case R.id.realname_rel:
                Action.startUserMsg_SettingActivity(this, 1, name_real.getText().toString());
                break;

            case R.id.changepsw_rel:
                Action.startChangePswActivity(this);
                break;


            case R.id.pic:
                picChangeDialog.show();
                break;


            // The dialog is closed before asking, and the action code given here (4 for camera, 3
            // for storage) is what doAction switches on.
            case R.id.icon_camera:
                if (picChangeDialog.isShowing()) {
                    picChangeDialog.dismiss();
                }
                checkThePermisson(this, new String[]{"android.permission.CAMERA"}, 4, getString(R.string.camera_permi));
                break;
            case R.id.choose_picture:
                if (picChangeDialog.isShowing()) {
                    picChangeDialog.dismiss();
                }
                checkThePermisson(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3, getString(R.string.write_permi));
                break;

        }

    }

    /**
     * Receives the action code given to checkThePermisson: 3 opens the image picker, and 4
     * captures into tempFile.
     */
    @Override
    public void doAction(int action) {
        super.doAction(action);
        switch (action) {
            case 3: //读取写入权限

                MediaUtils.openLocalImage(this);

                break;
            case 4: //摄像头访问权限

                MediaUtils.takePhoto(tempFile, this);

                break;
        }
    }

    /**
     * EventBus delivers every Result here; only cmd 2029, the avatar upload sent from
     * configCompress, is acted on. On success it asks for fresh user info, shows the cropped
     * bitmap through BitdogInterface.post, and records imgpath as the cached info's icon path.
     */
    @Subscribe
    public void getResult(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() == 2029) {
            if (result.getExecResult() == 0) {
                requestUserinfo();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        circleImageView.setImageBitmap(photo);
                    }
                }, 3);
                info.setUserIconPath(imgpath);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.getInstance().d("menu onActivityResult request = %d , result = %d", requestCode, resultCode).pIntent(data).print();
        // Non-OK results, including a cancelled picker or crop, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5001:  //拍照
                    // The capture file is exposed through the Uri from getImgUri, a FileProvider
                    // Uri on Android N and later, and that is what gets handed to cropping.
                    Uri imgUri = getImgUri();
                    MediaUtils.initUCrop(imgUri, tempDir, this);


                    break;

                case 5002:  //选择图片
                    // A null intent means no picked image, so nothing is cropped.
                    if (null != data) {
                        KLog.getInstance().e(" GET_IMAGE_FROM_PHONE-----data.getData() = %s  ,tempDir = %s ", data.getData(), tempDir).print();
                        MediaUtils.initUCrop(data.getData(), tempDir, this);
                    }

                    break;
                case UCrop.REQUEST_CROP:  //截图
                    if (resultCode == RESULT_OK) {
                        Uri uri = UCrop.getOutput(data);
                        KLog.getInstance().e("UCrop.REQUEST_CROP-----imguri %s", uri).print();

                        if (null != uri) {
                            try {
                                // The stream closes after decoding; this bitmap is the full-size
                                // cropped image, while the upload uses the compressed copy.
                                try (InputStream in = getContentResolver().openInputStream(uri)) {
                                    photo = BitmapFactory.decodeStream(in);
                                }
                                // configCompress works on the crop's file path and reports through
                                // its listener, so the imgpath logged next may not yet belong to
                                // this crop.
                                configCompress(uri.getPath());
                                KLog.getInstance().e("UCrop.REQUEST_CROP-----imgpath1 %s", imgpath).print();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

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
     * Compresses the cropped image with Luban into tempDir. onSuccess stores the output path in
     * imgpath and sends command 2029 with it as file_path, showing the progress dialog when exec
     * returns 0. A null file or a compression error ends the flow with no upload and no message.
     */
    private void configCompress(String path) {
        Luban.with(this)
                .load(new File(path))    // 传入要压缩的图片
                .setTargetDir(tempDir.getAbsolutePath())    // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() {   // 设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {    //压缩完成的回调
                        if (null == file) {
                            return;
                        }
                        imgpath = file.getPath();
                        KLog.getInstance().e("UCrop.REQUEST_CROP-----imgpath2 %s", imgpath).print();

                        Result result = BitdogInterface.getInstance().exec(2029, String.format("{\"file_path\":\"%s\"}", imgpath), 1);
                        if (result.getExecResult() == 0) {
                            showProgressDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {    //压缩出错
                    }
                }).launch();
    }


    /**
     * N and later use a content Uri from the FileProvider whose authority is the package name plus
     * .fileProvider, so package a.b gives authority a.b.fileProvider; earlier versions use a plain
     * file Uri.
     */
    private Uri getImgUri() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, context.getApplicationContext().getPackageName() + ".fileProvider", tempFile) : Uri.fromFile(tempFile);
    }


    /**
     * Sends command 2005 with no parameters; the user info arrives later in getUserInfo, and a
     * zero return is only logged.
     */
    private void requestUserinfo() {
        Result result = BitdogInterface.getInstance().exec(2005, "", 1);
        if (result.getExecResult() == 0) {
            KLog.getInstance().d("requestUserinfo  result = " + result).print();
        }
    }


    /**
     * Handles the 2005 reply: a success replaces the cached userInfo and, through
     * BitdogInterface.post, refreshes the name texts and closes the progress dialog. The local
     * info shadows the field, so the field keeps the object from onResume, which getResult gave
     * the new icon path. Null input only dismisses the dialog; error codes go to handleError.
     */
    @Subscribe
    public void getUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            KLog.getInstance().e("requestUserinfo getUserInfo userInfo is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        if (userInfo.getCmd() == 2005) {
            if (userInfo.getExecResultCode() == 0) {
                BitdogInterface.getInstance().putData("userInfo", userInfo);
                UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                if (info != null) {
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            setName(info);
                            dismissProgressDialog();
                        }
                    }, 3);
                }
            } else {
                handleError(userInfo.getExecResultCode(), userInfo.getCmd(), userInfo.getObj());
            }
        }
    }
}
