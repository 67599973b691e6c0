/*
 * Shows locally stored videos in a grid and lets the user select and delete them. Files come from
 * the media video folder plus the p2p cloud video folder on external storage, and initData merges
 * them and sorts them newest first. initData runs through doAction(1), which is tied to the
 * write-permission request that the first onResume makes with that same code. The title's right
 * text toggles an edit mode: it shows the select-all/delete bar and lets the adapter take
 * selections, and the adapter reports its counts back through chooseStatus. Deleting removes files
 * at once, then a worker thread waits and messages MyHandler, which leaves edit mode and reloads
 * the list.
 */
package com.xc.hdscreen.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzch.lsplat.work.file.FileManager;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.DownloadAdapter;
import com.xc.hdscreen.ui.views.MyGridView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadActivity extends BaseActivity implements View.OnClickListener, DownloadAdapter.ChooseStatusListener {

    private TitleView mDownloadTitle;
    private MyGridView mDownloadVideoGv;

    private TextView mSeleceAll;
    private TextView mNoDownloadTip;
    private TextView mDeleteBtn;
    private LinearLayout mDownloadBottom;


    private List<File> downloadFiles;
    private DownloadAdapter downloadVideoAdapter;

    private boolean isSelectAll = false;
    /**
     * The sense is inverted: true means the list is not in edit mode, so the next tap on the
     * title's right text enters it. Each branch passes the current value to setCanChoose before
     * flipping it, so entering passes true and leaving passes false.
     */
    private boolean editing = true;
    private MyHandler handler;
    /**
     * The permission check, and so the first data load, happens only on the first onResume; later
     * resumes keep the list as it was.
     */
    private boolean isFirstEnter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
    }

    private void initView() {
        mDownloadTitle = (TitleView) findViewById(R.id.download_title);
        mDownloadVideoGv = (MyGridView) findViewById(R.id.download_video_gv);
        mNoDownloadTip = (TextView) findViewById(R.id.no_download_tip);
        mSeleceAll = (TextView) findViewById(R.id.selece_all);
        mDeleteBtn = (TextView) findViewById(R.id.delete_btn);
        mDownloadBottom = (LinearLayout) findViewById(R.id.download_bottom);
        mDownloadTitle.setTitle(R.string.download);
        mDownloadTitle.setTitleRightText(R.string.edit);
        mDownloadTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editing) {
                    mDownloadTitle.setTitleRightText(R.string.cancel);
                    mDownloadBottom.setVisibility(View.VISIBLE);
                    downloadVideoAdapter.setCanChoose(editing);
                    editing = false;
                } else {
                    mDownloadTitle.setTitleRightText(R.string.edit);
                    mDownloadBottom.setVisibility(View.GONE);
                    downloadVideoAdapter.setCanChoose(editing);
                    editing = true;
                }
            }
        });
        mDownloadTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDeleteBtn.setOnClickListener(this);
        mSeleceAll.setOnClickListener(this);

        // initView runs from onCreate on the main thread, so the handler is bound to the main
        // looper and handleMessage can update views after the worker thread in deleteChoose sends
        // its message.
        handler = new MyHandler(Looper.myLooper());
    }

    private void initData() {
        // Either folder read can come back null. The merge below keeps whichever lists are
        // non-null, so two nulls leave downloadFiles null and lead to the empty state.
        downloadFiles = FileManager.getLinkedFiles(FileManager.getMediaVideoDir(4));
        // The p2p folder is always read. If the media folder gives null, only the p2p files are
        // shown.
        List<File> p2pFiels = FileManager.getLinkedFiles(Environment.getExternalStorageDirectory() + "/p2p/cloudvideo/");
        if (downloadFiles == null) {
            downloadFiles = p2pFiels;
        } else if (p2pFiels != null) {
            downloadFiles.addAll(p2pFiels);
        }

        // A null or empty result after the merge hides the Edit text and the grid and shows the
        // no-download tip.
        if (downloadFiles == null || downloadFiles.size() < 1) {
            mDownloadTitle.setRightTextVisibility(View.GONE);
            mNoDownloadTip.setVisibility(View.VISIBLE);
            mDownloadVideoGv.setVisibility(View.GONE);
        } else {
            // The list is sorted on every load, both when the adapter is first built and on
            // later reloads through setDatas.
            Collections.sort(downloadFiles, new FileComparator());
            // The adapter is built once, on the first non-empty load; later loads hand it the new
            // sorted list.
            if (downloadVideoAdapter == null) {
                mDownloadVideoGv.setVisibility(View.VISIBLE);
                downloadVideoAdapter = new DownloadAdapter(this, downloadFiles);
                downloadVideoAdapter.setChooseStatusListener(this);
                mNoDownloadTip.setVisibility(View.GONE);
                mDownloadTitle.setRightTextVisibility(View.VISIBLE);
                mDownloadVideoGv.setAdapter(downloadVideoAdapter);
            } else {
                downloadVideoAdapter.setDatas(downloadFiles);
            }
        }
    }

    // Newest files first
    class FileComparator implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            // Comparing with < and > instead of subtracting avoids casting a long difference to
            // int, which could overflow and flip the order.
            if (o1.lastModified() < o2.lastModified())
                return 1;
            else if (o1.lastModified() > o2.lastModified())
                return -1;
            else return 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selece_all:
                // Select-all does nothing until a non-empty load has built the adapter.
                if (downloadVideoAdapter == null) return;
                // isSelectAll is not changed here; only chooseStatus sets it, from the counts the
                // adapter reports.
                if (!isSelectAll) {
                    mSeleceAll.setText(R.string.select_null);
                    downloadVideoAdapter.chooseAll();
                } else {
                    mSeleceAll.setText(R.string.select_all);
                    downloadVideoAdapter.removeAllChoose();
                }
                break;
            case R.id.delete_btn:
                List<File> chooses = downloadVideoAdapter.getChoose();
                // An empty selection only shows a toast; nothing is deleted and no reload happens.
                if (chooses == null || chooses.size() == 0) {
                    ToastUtils.ToastMessage(DownloadActivity.this, getString(R.string.select_videos));
                    return;
                }
                deleteChoose(chooses);
                break;
        }
    }

    private void deleteChoose(final List<File> chooseList) {
        // Files are deleted and dropped from downloadFiles on the calling thread, and ones that no
        // longer exist are skipped. initData rebuilds the list from disk afterwards.
        for (File file : chooseList) {
            if (file.exists()) {
                downloadFiles.remove(file);
                file.delete();
            }
        }
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait grows by 500 ms per chosen file: three files keep the progress
                    // dialog up for 1500 ms before the reload.
                    Thread.sleep(chooseList.size() * 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 20180227;
                // This what value must match the one MyHandler checks, or the dialog is never
                // dismissed and the list is not reloaded.
                handler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public void chooseStatus(int chooseCnt, int totalCount) {
        // Equal counts mean everything is chosen, for example 4 of 4, so the button then offers
        // select-none; 0 of 0 also counts as all chosen.
        if (chooseCnt == totalCount) {
            mSeleceAll.setText(R.string.select_null);
            isSelectAll = true;
        } else {
            mSeleceAll.setText(R.string.select_all);
            isSelectAll = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFirstEnter) {
            checkThePermisson(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1, getString(R.string.write_permi));
        }
        isFirstEnter = false;
    }

    @Override
    public void doAction(int type) {
        super.doAction(type);
        // Type 1 matches the request code passed to checkThePermisson in onResume. Apart from the
        // reload after a delete, this is the only path into initData.
        if (type == 1) {
            initData();
        }
    }

    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 20180227) {
                dismissProgressDialog();
                mDownloadTitle.setTitleRightText(R.string.edit);
                mDownloadBottom.setVisibility(View.GONE);
                // Setting editing to false first makes setCanChoose receive false, which turns
                // selection off. editing is then reset to true so the next Edit tap enters edit
                // mode again.
                editing = false;
                downloadVideoAdapter.setCanChoose(editing);
                editing = true;
                initData();
            }
        }
    }

}
