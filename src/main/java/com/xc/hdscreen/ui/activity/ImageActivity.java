/*
 * Lists saved images and videos and lets the user select and delete them. onResume runs a storage
 * permission check with request code 1, and doAction(1) asks the core for the list with command
 * 2060. scanImage receives the list as a Result event, stores it in imageAndVideoList and
 * refreshes the RecyclerView. In edit mode, toggled by the title bar's right text, rows can be
 * chosen; deleting sends them as a JSON array with command 2061, and a successful delete leaves
 * edit mode and rescans. The adapter reports selection counts through chooseStatus, which keeps
 * the select-all label and isSelectAll in step.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.ImageAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImageActivity extends BaseActivity implements View.OnClickListener, ImageAdapter.ChooseStatusListener {

    private TitleView imageTitle;
    private RecyclerView mImageRecycle;

    private ImageAdapter mAdapter;

    private TextView seleceAll;
    private TextView deleteBtn;

    private List<ImageInfo> imageAndVideoList;

    /**
     * True while edit mode is on; every change is mirrored into the adapter through setCanChoose.
     */
    private boolean isCanEditorImg = false;

    /**
     * Set only in chooseStatus from the adapter's counts, not by the select-all click itself.
     */
    private boolean isSelectAll = false;
    private boolean hasSameVideo = false;

    private LinearLayout imageBottomLl;

    private LinearLayout noImgAndVideo;

    /**
     * Single thread used only as a hop before posting the UI refresh; it is shut down in
     * onDestroy.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a granted check followed by doAction(1) rescans each time the
        // screen returns.
        checkThePermisson(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1, getString(R.string.write_permi));
    }


    @Override
    public void doAction(int action) {
        super.doAction(action);
        if (action == 1) {

            scanImageCallBack();
        }
    }

    /**
     * The adapter is cleared before the request, so old rows are gone while the new list is
     * pending. The list arrives in scanImage under command 2060.
     */
    private void scanImageCallBack() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
        BitdogInterface.getInstance().exec(2060, "", 1);
    }

    /**
     * 删除选择的图片
     */
    private void deleteChoose() {
        List<ImageInfo> choose = mAdapter.getChoose();
        // With nothing chosen, only the select_photos toast appears and no command is sent.
        if ((choose == null || choose.size() == 0)) {
            ToastUtils.ToastMessage(this, getString(R.string.select_photos));
            return;
        }
        try {
            JSONArray array = new JSONArray();
            // Each chosen entry becomes an object with path, file_name and playMode, so two chosen
            // files give a two-element array.
            for (ImageInfo info : choose) {
                JSONObject obj = new JSONObject();
                obj.put("path", info.getPath());
                obj.put("file_name", info.getFileName());
                obj.put("playMode", info.getPlayMode());
                array.put(obj);
            }
            BitdogInterface.getInstance().exec(2061, array.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void scanImage(Result result) {
        if (result == null)
            return;
        //获取文件夹下的图片
        if (result.getCmd() == 2060) {
            if (result.getExecResult() == 0) {
                // The payload is cast to List<ImageInfo> without a check and replaces the current
                // list before the view is refreshed.
                imageAndVideoList = (List<ImageInfo>) result.getObj();
                // The refresh is posted from the executor thread through BitdogInterface.post with
                // 3, so upDateView and notifyDataSetChanged run there rather than in this handler.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                upDateView();
                                mAdapter.notifyDataSetChanged();
                            }
                        }, 3);
                    }
                });
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 2061) {
            if (result.getExecResult() == 0) {
                // After a successful delete, the screen applies the same exit-edit-mode steps as
                // the title toggle and then rescans, so deleted files drop out of the list.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        imageTitle.setTitleRightText(R.string.edit);
                        imageBottomLl.setVisibility(View.GONE);
                        isCanEditorImg = false;
                        mAdapter.setCanChoose(isCanEditorImg);
                        scanImageCallBack();
                    }
                }, 3);

            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    private void upDateView() {
        // An empty list hides both the RecyclerView and the edit button, so edit mode cannot be
        // entered with nothing to select. A non-empty list goes to the adapter, and the selection
        // listener is registered again on each refresh.
        if (imageAndVideoList.size() == 0) {
            mImageRecycle.setVisibility(View.GONE);
            imageTitle.setRightTextVisibility(View.GONE);
            noImgAndVideo.setVisibility(View.VISIBLE);
        } else {
            mImageRecycle.setVisibility(View.VISIBLE);
            imageTitle.setRightTextVisibility(View.VISIBLE);
            noImgAndVideo.setVisibility(View.GONE);
            mAdapter.setData(imageAndVideoList);
            mAdapter.setChooseStatusListener(this);//设置当前选中情况listener
        }

    }

    private void initView() {
        imageTitle = (TitleView) findViewById(R.id.image_title);
        mImageRecycle = (RecyclerView) findViewById(R.id.album_lv);
        seleceAll = (TextView) findViewById(R.id.selece_all);
        deleteBtn = (TextView) findViewById(R.id.delete_btn);
        imageBottomLl = (LinearLayout) findViewById(R.id.image_bottom_ll);
        noImgAndVideo = (LinearLayout) findViewById(R.id.no_img_and_video);
        seleceAll.setOnClickListener(this);//全选按钮
        deleteBtn.setOnClickListener(this);//删除按钮
        imageTitle.setTitle(R.string.img_manager);
        imageTitle.setTitleRightText(R.string.edit);

        imageTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches flip isCanEditorImg and pass it to the adapter; only the label and
                // the bottom bar's visibility differ.
                if (isCanEditorImg) {
                    imageTitle.setTitleRightText(R.string.edit);
                    imageBottomLl.setVisibility(View.GONE);
                    isCanEditorImg = !isCanEditorImg;
                    mAdapter.setCanChoose(isCanEditorImg);
                } else {
                    imageTitle.setTitleRightText(R.string.cancel);
                    imageBottomLl.setVisibility(View.VISIBLE);
                    isCanEditorImg = !isCanEditorImg;
                    mAdapter.setCanChoose(isCanEditorImg);
                }
            }
        });
        // Starts with an empty list so the field is not null before the first scan arrives.
        imageAndVideoList = new ArrayList<ImageInfo>();
        mImageRecycle.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new ImageAdapter(this);
        mImageRecycle.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selece_all) {
            if (mAdapter == null) {
                return;
            }
            // Relies on isSelectAll from the last chooseStatus call. The label changes here at
            // once, but the flag changes only when the adapter reports back.
            if (!isSelectAll) {
                seleceAll.setText(R.string.select_null);
                mAdapter.chooseAll();
            } else {
                seleceAll.setText(R.string.select_all);
                mAdapter.removeAllChoose();
            }
        } else if (id == R.id.delete_btn) {
            deleteChoose();
        }
    }

    @Override
    public void chooseStatus(int selectedItemCount, int allImageCount) {
        if (selectedItemCount == allImageCount) {
            seleceAll.setText(R.string.select_null);
            isSelectAll = true;
        } else {
            seleceAll.setText(R.string.select_all);
            isSelectAll = false;
        }
    }
}
