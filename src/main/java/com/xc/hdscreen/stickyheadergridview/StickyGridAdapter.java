/*
 * Shows a list of GridItem in a GridView, with each cell built in code by Holder instead of
 * inflated from a layout. getView reuses cells through the view tag. It shows a day header only
 * where an item's section number differs from the previous item's, so the items of one section
 * have to be adjacent, as YMComparator's ordering makes them. The check mark comes from the
 * application's business data keyed by file path. Thumbnails load asynchronously through Universal
 * Image Loader.
 */
package com.xc.hdscreen.stickyheadergridview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xc.hdscreen.context.SystemConstants;

import java.util.List;

/**
 * Grid of local pictures and recording thumbnails, one cell per GridItem in list order, grouped by
 * day: the first cell of each day section carries the day as its header. A cell whose path is
 * flagged true in the business data (select mode of the screen) shows a check mark.
 */
public class StickyGridAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<GridItem> list;

    /** The grid the adapter serves; the cells size themselves to its columns. */
    public StickyGridAdapter(Activity activity, List<GridItem> list, GridView gridView) {
        this.activity = activity;
        this.list = list;
    }

    /** A recording shows the play mark on its thumbnail. */
    protected boolean isVideo(GridItem item) {
        // Any tag other than exactly "img", null included, counts as a recording.
        return !"img".equals(item.getTag());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new cell stores its Holder as the view tag. A reused cell gets its Holder back from
        // the tag, so every view below must be set again for the new item.
        if (convertView == null) {
            holder = new Holder(activity);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        GridItem item = list.get(position);
        // Position 0 always starts a section. For sections [0, 0, 1], positions 0 and 2 show a
        // header and position 1 does not.
        boolean first = position == 0 || list.get(position - 1).getSection() != item.getSection();
        holder.header.setText(item.getTime());
        // Every cell keeps the header line so the rows stay aligned; only the first of a day shows it.
        holder.header.setVisibility(first ? View.VISIBLE : View.INVISIBLE);
        // With a null device name the text is the time followed by a trailing space, e.g.
        // "12:30:05 ".
        holder.info.setText(item.getDetailTime() + " " + (item.getdName() == null ? "" : item.getdName()));
        holder.play.setVisibility(isVideo(item) ? View.VISIBLE : View.GONE);
        // Only a stored Boolean.TRUE shows the check. Null or any other value hides it.
        Object selected = SystemConstants.application.getBusinessDate(item.getPath());
        holder.check.setVisibility(Boolean.TRUE.equals(selected) ? View.VISIBLE : View.GONE);
        // The image tag records which file the view shows. It reloads only when a reused cell now
        // holds a different path, which avoids repeated loads when the same position is bound
        // again. Clearing the drawable stops the previous file from showing while the new one
        // loads.
        if (!item.getPath().equals(holder.image.getTag())) {
            holder.image.setTag(item.getPath());
            holder.image.setImageDrawable(null);
            ImageLoader.getInstance().displayImage("file://" + item.getPath(), holder.image);
        }
        return convertView;
    }

    private static int dp(Context context, float dp) {
        // dp are scaled by screen density, so 4 dp on a density 2.0 screen gives 8 px. The cast
        // drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** The views of one cell, built in code. */
    private static final class Holder {
        final LinearLayout root;
        final TextView header;
        final ImageView image;
        final TextView play;
        final TextView check;
        final TextView info;

        Holder(Context context) {
            root = new LinearLayout(context);
            // Stacked top to bottom: the header line, the square picture frame, then the info
            // line.
            root.setOrientation(LinearLayout.VERTICAL);

            header = new TextView(context);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            header.setTextColor(Color.DKGRAY);
            header.setSingleLine(true);
            header.setPadding(dp(context, 4), dp(context, 6), 0, dp(context, 2));
            root.addView(header);

            SquareLayout frame = new SquareLayout(context);
            frame.setBackgroundColor(Color.LTGRAY);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            play = new TextView(context);
            play.setText("\u25B6");
            play.setTextColor(Color.WHITE);
            play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            frame.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // The check overlay is added last, so it is drawn above both the image and the play
            // mark.
            check = new TextView(context);
            check.setText("\u2713");
            check.setTextColor(Color.WHITE);
            check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            check.setGravity(Gravity.CENTER);
            // In ARGB, alpha 0x80 is about half-opaque black, which dims the picture under the
            // check.
            check.setBackgroundColor(0x80000000);
            frame.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            info = new TextView(context);
            info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            info.setTextColor(Color.GRAY);
            info.setSingleLine(true);
            root.addView(info);
        }
    }

    /** A frame as high as it is wide. */
    private static final class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes the height follow the width: a 180
            // px wide column gives a 180 × 180 frame.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
