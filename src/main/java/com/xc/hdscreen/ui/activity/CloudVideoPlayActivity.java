/*
 * Plays one cloud recording by streaming its URL into a VideoView with a MediaController, and can
 * download that recording to local storage. The recording bean arrives as an intent extra set by
 * startCouldVideoPlayActivity. The title's right button skips the download if a file named
 * deviceId&create_time.mp4 already exists in either checked folder; otherwise it starts
 * DownloadUtil, whose callbacks switch to the UI thread to drive a progress popup. The popup is
 * created on first use and then reused; while it is showing, back, cancel and leaving the screen
 * cancel the download, and the end of playback does not close the screen.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.gzch.lsplat.work.file.FileManager;
import com.gzch.lsplat.work.mode.CloudVideoBean;
import com.pellarel.player.utils.FileUtil;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.dialog.DownLoadPopupWindow;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DensityUtils;
import com.xc.hdscreen.utils.DownloadUtil;
import com.xc.hdscreen.utils.TimeUtils;
import com.xc.hdscreen.utils.ToastUtils;

/**
 * 云录像播放Activity
 */
public class CloudVideoPlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener {
    private VideoView videoView;
    private CloudVideoBean mCouldVideoBean;
    private RelativeLayout videoRl;
    private Context context;
    /**
     * Created on the first download click and reused afterwards; it is only shown once the first
     * progress callback arrives.
     */
    private DownLoadPopupWindow mDownLoadPopupWindow;//下载视图
    /**
     * Set on each download click and used by deleteVideoFile to cancel the transfer.
     */
    private String fileName;

    //cloudVideoBean:云视频bean
    public static void startCouldVideoPlayActivity(Context mContext, CloudVideoBean cloudVideoBean) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, CloudVideoPlayActivity.class);
        intent.putExtra("cloudVideoBean", cloudVideoBean);
        mContext.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a bean there is nothing to play, so the screen closes before any view is set up.
        // initView must run before initData, because initData uses the videoView it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_could_video_play);
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("cloudVideoBean")) {
                mCouldVideoBean = (CloudVideoBean) intent.getSerializableExtra("cloudVideoBean");
            }
        }
        if (mCouldVideoBean == null) {
            //参数不全，不做处理，直接返回
            this.finish();
            return;
        }
        initView();
        initData();
    }

    private void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.mp4_play_title);
        titleView.setTitle(mCouldVideoBean.getDevice_id());
        titleView.setRightImg(R.drawable.download);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoRl = (RelativeLayout) findViewById(R.id.video_rl);

        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudVideoPlayActivity.this.finish();
            }
        });

        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = mCouldVideoBean.getVideo_url();
                // An empty URL makes the click do nothing.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                fileName = mCouldVideoBean.getDevice_id() + "&" + mCouldVideoBean.getCreate_time() + ".mp4";
                // A file with this name in either the external /p2p/cloudvideo/ folder or media
                // directory 4 counts as already downloaded.
                if (FileUtil.checkLinkedFiles(Environment.getExternalStorageDirectory() + "/p2p/cloudvideo/", fileName)
                        || FileUtil.checkLinkedFiles(FileManager.getMediaVideoDir(4), fileName)
                ) {
                    ToastUtils.ToastMessage(context, context.getString(R.string.video_was_downloaded));
                    return;
                }
                if (mDownLoadPopupWindow == null) {
                    mDownLoadPopupWindow = new DownLoadPopupWindow(CloudVideoPlayActivity.this);
                }
                // The popup title is the recording's create_time as formatted by
                // TimeUtils.timedate.
                mDownLoadPopupWindow.setfileTitle(TimeUtils.timedate(mCouldVideoBean.getCreate_time()));
                mDownLoadPopupWindow.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteVideoFile();
                    }
                });
                // Every callback below uses runOnUiThread before touching the popup.
                DownloadUtil.initDownloadUtil().download(url, fileName,
                        FileManager.getMediaVideoDir(4),
                        new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDownLoadPopupWindow.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onDownloading(final int progress, final long hasReadSum, final long totalSum) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The popup appears on the first progress event rather
                                        // than at the click. The isFinishing check keeps it from
                                        // being shown over a screen that is closing.
                                        if (mDownLoadPopupWindow != null && !mDownLoadPopupWindow.isShowing() && !isFinishing()) {
                                            mDownLoadPopupWindow.showAtLocation(videoView, Gravity.CENTER, 0, 0);
                                        }
                                        mDownLoadPopupWindow.setProgressBar(progress);
                                        // Both byte counts are turned into readable sizes for the
                                        // "read / total" text.
                                        String data = Formatter.formatFileSize(context, hasReadSum);
                                        String total = Formatter.formatFileSize(context, totalSum);
                                        mDownLoadPopupWindow.setfileLengthText(data, total);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadFailed(final boolean IfToastFinish) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only when the flag is true is an error toast shown and
                                        // the transfer cancelled by URL; in either case the popup
                                        // is closed.
                                        if (IfToastFinish) {
                                            Toast.makeText(context, context.getString(R.string.system_error), Toast.LENGTH_SHORT).show();
                                            DownloadUtil.initDownloadUtil().cancelDownloadFile(url);
                                        }
                                        mDownLoadPopupWindow.dismiss();
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * 取消下载并关闭下载窗口
     */
    private void deleteVideoFile() {
        DownloadUtil.initDownloadUtil().cancelDownloadFile(fileName);
        mDownLoadPopupWindow.dismiss();
    }

    private void initData() {
        // The progress dialog stays up until the player is prepared (onPrepared) or fails (the
        // error listener).
        showProgressDialog();
        Uri uri = Uri.parse(mCouldVideoBean.getVideo_url());
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                dismissProgressDialog();
                // Returning false leaves error handling to VideoView's own default behavior.
                return false;
            }
        });
        videoView.setVideoURI(uri);
        videoView.start();
    }

    /**
     * Ends the screen when playback finishes, unless the download popup is showing, so a download
     * in progress is not cut short.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mDownLoadPopupWindow != null && mDownLoadPopupWindow.isShowing()) {
            } else {
                CloudVideoPlayActivity.this.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape both the video and its container fill the screen and the window goes
        // fullscreen. In portrait they are full width and 240 dp high, and the fullscreen flag is
        // swapped for FLAG_FORCE_NOT_FULLSCREEN.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVideoScreenSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            CloudVideoPlayActivity.this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            CloudVideoPlayActivity.this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setVideoScreenSize(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 240.0F));
            CloudVideoPlayActivity.this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            CloudVideoPlayActivity.this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        dismissProgressDialog();
    }

    /**
     * Applies the same width and height to the VideoView and to its RelativeLayout container so
     * that the two stay the same size.
     */
    private void setVideoScreenSize(int width, int height) {
        ViewGroup.LayoutParams viewLp = videoView.getLayoutParams();
        viewLp.width = width;
        viewLp.height = height;
        videoView.setLayoutParams(viewLp);

        ViewGroup.LayoutParams relativeLp = videoRl.getLayoutParams();
        relativeLp.width = width;
        relativeLp.height = height;
        videoRl.setLayoutParams(relativeLp);
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen cancels the shown download and closes its popup, as back does.
        if (mDownLoadPopupWindow != null && mDownLoadPopupWindow.isShowing()) {
            deleteVideoFile();
        }
        super.onDestroy();
    }

    /**
     * While the download popup is showing, a back press cancels the download and closes the popup
     * instead of leaving; the next back press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (null != mDownLoadPopupWindow && mDownLoadPopupWindow.isShowing()) {
            deleteVideoFile();
        } else {
            super.onBackPressed();//执行onBackPressed会销毁Activity
        }
    }

}
