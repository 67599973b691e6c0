/*
 * Shows media grouped by calendar date: each RecyclerView row is a date header over a grid driven
 * by its own GridAdapter. setData keeps the flat list, buckets it by the date string from
 * TimeUtils.getStringToDate and orders the buckets newest first. The adapter also owns the
 * selection shared by all grids. GridAdapter queries and toggles it, and every change goes through
 * dateChanged, which rebinds all rows and reports the chosen and total counts to the
 * ChooseStatusListener. Outside selection mode, a click opens the image browser for a still image
 * or plays the video's mp4 path.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.views.MyGridView;
import com.xc.hdscreen.utils.MediaUtils;
import com.xc.hdscreen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片
 */

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private Context mContext;


    /**
     * One inner list per date, in display order. The row position indexes this list, and the click
     * listener reads it with the row tag and the cell index.
     */
    private ArrayList<List<ImageInfo>> datas = new ArrayList<>();
    /**
     * Flat list from the last setData call. chooseAll copies it and dateChanged reports its size
     * as the total, so setData must run before either of them.
     */
    private List<ImageInfo> files;    //日期 时间 标题 tag:图片还是视频
    /**
     * Grid adapter of the row most recently clicked, assigned inside the click listener.
     */
    private GridAdapter gridAdapter;

    /**
     * Empties the date groups only; files and the selection are left as they are.
     */
    public void clear() {
        if (datas != null) {
            datas.clear();
            notifyDataSetChanged();
        }
    }

    private boolean canChoose = false;
    /**
     * Selected items across all groups, shared with every GridAdapter through isChoose, addChoose
     * and removeChoose.
     */
    private List<ImageInfo> chooseList = new ArrayList<>();

    private ChooseStatusListener listener;

    public ImageAdapter(Context context) {
        mContext = context;
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.image_adapter_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String time = String.valueOf(datas.get(position).get(0).getTime());
        // The row index is stored on the grid so the click listener can read the row from
        // parent.getTag().
        holder.gridView.setTag(position);
        holder.time.setText(TimeUtils.getStringToDate(time));
        // A new GridAdapter is built on every bind with this adapter as the selection owner, so
        // each grid always draws from the current chooseList.
        holder.adapter = new GridAdapter(mContext, datas.get(position), this);
        holder.gridView.setAdapter(holder.adapter);
        holder.adapter.setData(datas.get(position));
        holder.adapter.setCanChoose(canChoose);

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inside the listener, position is the cell index within the grid and click_tag is
                // the date row.
                int click_tag = (int) parent.getTag();
                gridAdapter = (GridAdapter) parent.getAdapter();
                if (canChoose) {
                    if (gridAdapter != null) {
                        gridAdapter.setCanChoose(true);
                        gridAdapter.clickAction(position);
                    }
                } else {
                    // Tag 1 is a still image; any other tag is treated as a video.
                    if (datas.get(click_tag).get(position).getTag() == 1) {  //跳转图片浏览页面

                        gridAdapter.setAeeaylist(position);
                    } else {  //视频跳转播放页面
                        MediaUtils.playVideo(mContext, datas.get(click_tag).get(position).getMp4Path());
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    /**
     * Turning the mode off clears the selection and turning it on just rebinds. Both paths go
     * through dateChanged, so every row gets a fresh GridAdapter with the new mode.
     */
    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
        if (!this.canChoose) {
            removeAllChoose();
        } else {
            dateChanged();
        }
    }

    /**
     * contains relies on ImageInfo.equals, while isChoose matches by time, name and tag. The
     * adapter notifies even when the item was already present.
     */
    public void addChoose(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        //防止重复添加
        if (!chooseList.contains(imageInfo)) {
            chooseList.add(imageInfo);
        }
        dateChanged();
    }


    /**
     * Replaces the selection with every item from the last setData call, regardless of group.
     */
    public void chooseAll() {
        chooseList.clear();
        chooseList.addAll(files);
        dateChanged();
    }

    /**
     * Returns false whenever selection mode is off, so leaving the mode hides every mark.
     * Otherwise an item counts as chosen when some entry has the same time, display name and tag,
     * even if it is a different object.
     */
    public boolean isChoose(ImageInfo localFile) {
        if (!canChoose) {
            return false;
        }
        if (localFile == null) {
            return false;
        }
        for (ImageInfo lf : chooseList) {
            if (lf.getTime() == localFile.getTime() &&
                    lf.getdName().equals(localFile.getdName()) &&
                    lf.getTag() == localFile.getTag()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removal uses ImageInfo.equals, not the time, name and tag match that isChoose uses.
     */
    public void removeChoose(ImageInfo localFile) {
        if (localFile == null) {
            return;
        }
        if (chooseList.contains(localFile)) {
            chooseList.remove(localFile);
        }
        dateChanged();
    }

    public void removeAllChoose() {
        chooseList.clear();
        dateChanged();
    }

    /**
     * Single point for selection changes: it rebinds all rows and then reports the chosen count
     * and the total size of files.
     */
    private void dateChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.chooseStatus(chooseList.size(), files.size());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        MyGridView gridView;
        GridAdapter adapter;     //布局的适配器

        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.album_date_neme);
            gridView = (MyGridView) itemView.findViewById(R.id.image_video_details_gv);
        }
    }

    //将图片按照日期分类
    public void setData(List<ImageInfo> imageInfos) {
        if (imageInfos == null) {
            return;
        }

        files = imageInfos;
        HashMap<String, List<ImageInfo>> map = sortImageInfo(imageInfos);

        List<List<ImageInfo>> list = new ArrayList<>();
        // HashMap iteration order is unspecified, so the groups are collected here and ordered
        // below.
        for (Map.Entry<String, List<ImageInfo>> entry : map.entrySet()) {
            list.add(entry.getValue());
        }

        // Newest group first, judged by each group's first item. For example, groups whose first
        // items have times 200 and 100 come out as 200 then 100. Empty groups sort before
        // non-empty ones, and null groups compare equal.
        Collections.sort(list, new Comparator<List<ImageInfo>>() {
            @Override
            public int compare(List<ImageInfo> o1, List<ImageInfo> o2) {
                if (o1 != null && o2 != null) {
                    if (o1.size() == 0) {
                        return -1;
                    } else if (o2.size() == 0) {
                        return 1;
                    } else {
                        long time1 = o1.get(0).getTime();
                        long time2 = o2.get(0).getTime();
                        return time1 > time2 ? -1 :
                                time1 < time2 ? 1 : 0;
                    }
                } else {
                    return 0;
                }
            }
        });
        // datas is refilled in place. The adapter is not notified here, so the rows show the new
        // groups only after a later notify call.
        datas.clear();
        datas.addAll(list);
    }

    /**
     * Buckets items under the date string of their time. Items keep their input order within a
     * bucket, and every bucket holds at least one item.
     */
    private HashMap<String, List<ImageInfo>> sortImageInfo(List<ImageInfo> imageInfos) {
        if (imageInfos == null) {
            return null;
        }
        HashMap<String, List<ImageInfo>> map = new HashMap<>();
        for (ImageInfo imageInfo : imageInfos) {
            String key = TimeUtils.getStringToDate(String.valueOf(imageInfo.getTime()));
            if (!map.containsKey(key)) {
                List<ImageInfo> values = new ArrayList<>();
                values.add(imageInfo);
                map.put(key, values);
            } else {
                map.get(key).add(imageInfo);
            }
        }
        return map;
    }


    private List<ImageInfo> quickSort(List<ImageInfo> imageInfos) {
        if (imageInfos == null) {
            return null;
        }
        if (imageInfos.size() == 0) {
            return imageInfos;
        }
        List<ImageInfo> smallerList = new ArrayList<>();    //比基准小的
        List<ImageInfo> biggerList = new ArrayList<>();     //比基准大的
        List<ImageInfo> equalList = new ArrayList<>();      //和基准相同的
        ImageInfo baseElem = imageInfos.get(0);     //取第一个为基准
        for (ImageInfo elem : imageInfos) {
            if (elem.getTime() < baseElem.getTime()) {
                smallerList.add(elem);
            }
            if (elem.getTime() > baseElem.getTime()) {
                biggerList.add(baseElem);
            }
            if (elem != baseElem && elem.getTime() == baseElem.getTime()) {
                equalList.add(elem);
            }
        }
        List<ImageInfo> smllerListSorted = quickSort(biggerList);
        List<ImageInfo> biggerListSorted = quickSort(smallerList);

        imageInfos.clear();
        imageInfos.addAll(smllerListSorted);
        imageInfos.add(baseElem);
        imageInfos.addAll(equalList);
        imageInfos.addAll(biggerListSorted);
        KLog.getInstance().d("after imageAdapter setData data = %s", imageInfos).print();
        return imageInfos;
    }


    /**
     * Returns the live selection list, not a copy, so changes made through it bypass dateChanged.
     */
    public List<ImageInfo> getChoose() {
        return chooseList;
    }


    /**
     * Receives the number of chosen items and the total item count after each selection change.
     */
    public interface ChooseStatusListener {
        void chooseStatus(int chooseCount, int totalCount);
    }

}
