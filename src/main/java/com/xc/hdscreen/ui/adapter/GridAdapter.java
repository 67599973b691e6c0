/*
 * Fills one date group's grid with thumbnails of images and videos. Each cell shows the item's
 * name, its capture time, a play badge for videos and a selection mark. Selection state lives in
 * the parent ImageAdapter: cells ask it through isChoose while binding, and clickAction toggles
 * membership through the parent's addChoose and removeChoose, which make the parent rebind.
 * Outside selection mode, setAeeaylist passes the group's still images, skipping videos, to the
 * image browser activity.
 */
package com.xc.hdscreen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.gzch.lsplat.work.mode.ImageInfo;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.utils.GlideRoundTransform;
import com.xc.hdscreen.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Selection mode for this grid, set by the parent on every bind; while it is false the
     * highlight in getView and clickAction both ignore selections.
     */
    private boolean canChoose = false;
    /**
     * Reused by setAeeaylist, which clears it and refills it with the paths of non-video items on
     * each call before handing it to the browser.
     */
    ArrayList<String> images = new ArrayList<>();
    private List<ImageInfo> gridItems;
    /**
     * Owner of the selection list shared by every group's grid; cells read and change selection
     * only through it.
     */
    private ImageAdapter parentAdapter;

    public GridAdapter(Context mContext, List<ImageInfo> gridItems, ImageAdapter parentAdapter) {
        this.mContext = mContext;
        this.gridItems = gridItems;
        this.parentAdapter = parentAdapter;

    }

    /**
     * Swaps the list and redraws. getCount treats a null list as empty, but getView, clickAction
     * and setAeeaylist index into it directly.
     */
    public void setData(List<ImageInfo> gridItems) {
        this.gridItems = gridItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridItems == null ? 0 : gridItems.size();
    }

    @Override
    public Object getItem(int position) {
        return gridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        String path;
        //将xml文件转换为view对象
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_grid_adapter_item, null);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.grid_image);
            viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
            viewHolder.imgName = (TextView) convertView.findViewById(R.id.image_name);
            viewHolder.imgTime = (TextView) convertView.findViewById(R.id.media_time);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.play_img);
            convertView.setTag(viewHolder);
        } else {
            //从复用的view中取出viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.imgName.setText(gridItems.get(position).getdName());
        // Only the clock part of the timestamp is shown here, since the row header in ImageAdapter
        // shows the date.
        String time = TimeUtils.getDateToString(Long.valueOf(gridItems.get(position).getTime()), "HH:mm:ss");
        viewHolder.imgTime.setText(time);

        path = gridItems.get(position).getImgPath();

        // Tag 2 marks a video. Both branches set visibility because a recycled cell keeps whatever
        // the previous item left.
        if (gridItems.get(position).getTag() == 2) {   //视频icon显示
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playIcon.setVisibility(View.GONE);
        }

        // Glide loads the local file asynchronously, center-cropping first and then rounding the
        // corners with radius argument 3.
        Glide.with(mContext).load(new File(path))
                .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext, 3))
                .into(viewHolder.img);

        // Selected cells are darkened by a gray multiply filter and get the check overlay. The
        // else branch clears both, so a recycled cell does not keep an earlier highlight.
        if (canChoose && parentAdapter.isChoose(gridItems.get(position))) {
            viewHolder.img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            viewHolder.selectImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectImg.setVisibility(View.GONE);
            viewHolder.img.clearColorFilter();
        }
        return convertView;
    }


    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
    }


    /**
     * Toggles the item at index in the parent's selection. The parent's add and remove calls
     * notify the RecyclerView, which rebuilds the grids and redraws the mark.
     */
    public void clickAction(int index) {
        if (!canChoose) { //非管理模式不能响应此操作
            return;
        }
        if (parentAdapter != null) {
            if (parentAdapter.isChoose(gridItems.get(index))) {
                //取消选择
                parentAdapter.removeChoose(gridItems.get(index));
            } else {
                parentAdapter.addChoose(gridItems.get(index));
            }
        }
    }

    /**
     * Builds the browser list from non-video items only and shifts the clicked index by the number
     * of videos before it. Example: for items [image, video, image, image] and position 3, the
     * video at index 1 gives count 1, so the browser opens index 2 of the three image paths.
     */
    public void setAeeaylist(int position) {
        images.clear();
        int count = 0;
        List<ImageInfo> list = new ArrayList<ImageInfo>();
        for (int i = 0; i < gridItems.size(); i++) {
            if (gridItems.get(i).getTag() == 2) { //过滤掉视频
                if (i < position) count++;
            } else {
                images.add(gridItems.get(i).getImgPath());
                list.add(gridItems.get(i));
            }
        }

        // mContext is cast unconditionally, so this adapter must be created with an Activity
        // context.
        Action.startImageBrowseActivity((Activity) mContext, images, position - count, list);
    }

    private class ViewHolder {
        ImageView img;
        ImageView selectImg;
        TextView imgName;
        TextView imgTime;
        ImageView playIcon;
    }
}
