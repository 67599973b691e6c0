/*
 * Shows the image paths passed in the launching intent as a swipeable pager with a "current/total"
 * counter, and lets the user delete the image on screen. A delete click sends an exec request
 * built from the matching ImageInfo in gridItems. The reply arrives later as a Result event with
 * cmd 2061; on success the handler removes the entry from both lists, rebuilds the pager one page
 * back, or closes the screen when nothing is left. images and gridItems are indexed together, and
 * position is the shared cursor into both, kept current by onPageSelected.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gzch.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.adapter.ViewPageAdapter;
import com.xc.hdscreen.ui.views.ViewPagerFixed;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ImageBrowseActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPagerFixed viewPager;
    private ViewPageAdapter adapter;
    private TextView hint;
    private List<String> images;
    private List<ImageInfo> gridItems;
    private ImageInfo info;
    /**
     * Index of the page on screen, shared by the delete click and the result handler; it starts
     * from the "position" extra.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        initView();
    }

    private void initView() {
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        hint = (TextView) findViewById(R.id.hint);
        Intent intent = getIntent();
        images = intent.getStringArrayListExtra("images");
        position = intent.getIntExtra("position", 0);
        if (intent.hasExtra("gridItems")) {
            gridItems = (List<ImageInfo>) intent.getSerializableExtra("gridItems");
            KLog.getInstance().e("ImageBrowseActivity----gridItems----- %s", gridItems).print();
        }
        // Only -2 hides the counter and the delete button; every other value, including the
        // default 0, shows them.
        if (position == -2) {
            hint.setVisibility(View.INVISIBLE);
            findViewById(R.id.delete).setVisibility(View.INVISIBLE);
        } else {
            hint.setVisibility(View.VISIBLE);
            findViewById(R.id.delete).setVisibility(View.VISIBLE);
        }
        // setImageBrowse builds the pager only for a non-null, non-empty list, so an intent
        // without "images" leaves the pager empty.
        setImageBrowse(images, position);
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single image the first gridItems entry is sent whatever position holds.
                if (images.size() != 1) {
                    deleteImage(gridItems.get(position));
                } else {
                    deleteImage(gridItems.get(0));
                }

            }
        });
    }

    /**
     * The outcome is not read from exec's return value here; it arrives as the Result event
     * handled by deleteImage(Result).
     */
    private void deleteImage(ImageInfo info) {
        BitdogInterface.getInstance().exec(
                2061,
                String.format("{\"path\":\"%s\",\"file_name\":\"%s\",\"playMode\":%d}",
                        info.getPath(),
                        info.getFileName(),
                        info.getPlayMode()),
                1);
    }

    /**
     * Acts only on cmd 2061 and ignores every other command. A non-zero exec result goes to
     * handleError; on success the list update is posted through post(..., 3) instead of running
     * inline.
     */
    @Subscribe
    public void deleteImage(Result result) {
        if (result == null) {
            return;
        }
        KLog.getInstance().e("ImageBrowseActivity----gridItems----- %s", gridItems).print();
        if (result.getCmd() == 2061) {

            if (result.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with 3 images at position 2, both lists drop index 2 and
                        // notifyData reopens at index 1 showing "2/2". At position 0 both lists
                        // drop index 0 and the pager reopens at 0 showing "1/2". With one image
                        // the screen closes.
                        if (images.size() == 1) {
                            images.remove(0);
                            finish();
                        } else {
                            images.remove(position);
                            gridItems.remove(position);
                            if (images.size() == 0 || position == 0) {
                                if (images.size() != 0 && position == 0) {
                                    notifyData(images, position);
                                    return;
                                } else {
                                    finish();
                                    return;
                                }
                            }
                            notifyData(images, --position);
                        }
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * Builds a new adapter instead of updating the old one, re-registers this activity as page
     * listener and writes a 1-based counter, so position 1 of 3 images shows "2/3".
     */
    public void notifyData(List<String> images, int position) {
        adapter = new ViewPageAdapter(this, images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(this);
        hint.setText(position + 1 + "/" + images.size());
    }

    private void setImageBrowse(List<String> images, int position) {
        // The adapter == null guard lets this run only on first load; later refreshes go through
        // notifyData.
        if (adapter == null && images != null && images.size() != 0) {
            adapter = new ViewPageAdapter(this, images);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
            viewPager.setOnPageChangeListener(this);
            hint.setText(position + 1 + "/" + images.size());
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeping position in step with swipes makes delete and the result handler act on the
        // image in view.
        this.position = position;
        hint.setText(position + 1 + "/" + images.size());
    }

}
