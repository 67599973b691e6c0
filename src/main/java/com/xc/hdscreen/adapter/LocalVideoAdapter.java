package com.xc.hdscreen.adapter;

import android.app.Activity;
import android.widget.GridView;

import com.xc.hdscreen.stickyheadergridview.GridItem;
import com.xc.hdscreen.stickyheadergridview.StickyGridAdapter;

import java.util.List;

/**
 * Grid of one device's local recordings, grouped by day like the picture grid; every cell is a
 * recording and shows the play mark.
 */
public class LocalVideoAdapter extends StickyGridAdapter {

    public LocalVideoAdapter(Activity activity, List<GridItem> list, GridView gridView) {
        super(activity, list, gridView);
    }

    @Override
    protected boolean isVideo(GridItem item) {
        return true;
    }
}
