/*
 * Shows downloaded video files in a grid, each with a name and time parsed from the file name, a
 * first-frame thumbnail, and an optional multi-select mode. Thumbnails are extracted on a new
 * background thread for each bind and posted back to the UI thread. There the image view's path
 * tag decides whether the row still shows that file. In select mode, turned on by setCanChoose,
 * taps toggle files in mChooseList and report counts to the ChooseStatusListener; otherwise a tap
 * opens the video in an external player. The context must be an Activity, because thumbnails are
 * posted through Activity.runOnUiThread.
 */
package com.xc.hdscreen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.xc.hdscreen.R;
import com.xc.hdscreen.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {

    private Context mContext;
    private List<File> dataFiles;
    private ChooseStatusListener listener;

    private MediaMetadataRetriever mmr;

    // 编辑状态
    private boolean mCanChoose = false;
    /**
     * Selected files are compared with File.equals, which compares paths; the list is emptied
     * whenever select mode is turned off.
     */
    private List<File> mChooseList = new ArrayList<>();

    public DownloadAdapter(Context c, List<File> fileList) {
        mContext = c;
        dataFiles = fileList;
    }

    public interface ChooseStatusListener {
        void chooseStatus(int chooseNum, int total);
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 设置可以编辑或不可以编辑
     * @param choose
     */
    public void setCanChoose(boolean choose) {
        mCanChoose = choose;
        // Leaving select mode drops every selection and, through dateChanged, redraws and reports
        // zero chosen.
        if (!mCanChoose) {
            removeAllChoose();
        }
    }

    public void setDatas(List<File> list) {
        // Replacing the data leaves mChooseList as it is, so files picked from the old list stay
        // in it.
        dataFiles = list;
        notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public void chooseAll() {
        // Clearing first keeps addAll from adding duplicates, so afterwards the chosen count
        // equals the total.
        mChooseList.clear(); // 先清空
        mChooseList.addAll(dataFiles);
        dateChanged();
    }

    /**
     * Shared by chooseAll and removeAllChoose: it redraws, then reports chosen and total counts,
     * e.g. chooseAll on 10 files reports 10 and 10.
     */
    private void dateChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.chooseStatus(mChooseList.size(), dataFiles.size());
        }
    }

    /**
     * 获取选中状态下的list
     * @return
     */
    public List<File> getChoose() {
        return mChooseList;
    }

    public void removeAllChoose() {
        mChooseList.clear();
        dateChanged();
    }

    @Override
    public int getCount() {
        return dataFiles == null ? 0 : dataFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return dataFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_image_and_video, null);
            viewHolder.filevideoLl = (LinearLayout) convertView.findViewById(R.id.video_ll);
            viewHolder.fileImage = (ImageView) convertView.findViewById(R.id.grid_image);
            viewHolder.filePlay = (ImageView) convertView.findViewById(R.id.play_img);
            viewHolder.fileSelectImg = (ImageView) convertView.findViewById(R.id.select_img);
            viewHolder.fileName = (TextView) convertView.findViewById(R.id.image_name);
            viewHolder.fileTime = (TextView) convertView.findViewById(R.id.media_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.filevideoLl.setTag(position);

        viewHolder.filePlay.setVisibility(View.VISIBLE);
        try {
            // Names are split on # or, failing that, on &; the part before becomes the label, and
            // the part after, up to its first dot, goes to TimeUtils.timedate. For example,
            // clip#12345.mp4 gives clip and 12345.
            if(dataFiles.get(position).getName().contains("#")){
                viewHolder.fileName.setText(dataFiles.get(position).getName().split("#")[0]);
                viewHolder.fileTime.setText(TimeUtils.timedate(dataFiles.get(position).getName().split("#")[1].split("[.]")[0]));
            }else{
                // A name with no & puts the whole name in the label, then index 1 throws and is
                // caught, so the time text keeps whatever the row showed before.
                viewHolder.fileName.setText(dataFiles.get(position).getName().split("&")[0]);
                viewHolder.fileTime.setText(TimeUtils.timedate(dataFiles.get(position).getName().split("&")[1].split("[.]")[0]));//这里只要文件名称，不要后缀
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ViewHolder finalViewHolder = viewHolder;
        final String path = dataFiles.get(position).getPath();
        // The image is cleared only when the recycled view last showed a different file, so
        // rebinding the same file does not flash empty.
        if (!path.equals(viewHolder.fileImage.getTag())) {
            viewHolder.fileImage.setImageDrawable(null);
        }
        // The path tag is the token the background thread checks before setting its bitmap; a row
        // reused for another file by then ignores the stale result.
        viewHolder.fileImage.setTag(path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(path);
                    // Time 0 with OPTION_CLOSEST_SYNC takes the sync frame nearest the start as
                    // the thumbnail.
                    final Bitmap bmp = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // When no frame can be extracted, the image stays cleared or keeps the bitmap
                    // it already had for this path.
                    if (bmp== null) {
                        // 获取不了缩略图
                        return;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            if (path.equals(finalViewHolder.fileImage.getTag())) {
                                finalViewHolder.fileImage.setImageBitmap(bmp);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The retriever is released in finally on every path, including the early
                        // return and failures.
                        media.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // Both select mode and membership are required, and each bind either sets or clears the
        // tint so recycled rows never keep another file's highlight.
        if (mCanChoose && isChoosed(dataFiles.get(position))) {
            viewHolder.fileImage.setColorFilter(ContextCompat.getColor(mContext, R.color.group_selector));
            viewHolder.fileSelectImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fileSelectImg.setVisibility(View.GONE);
            viewHolder.fileImage.clearColorFilter();
        }

        viewHolder.filevideoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set at bind time and shadows the getView
                // parameter.
                int position = (int) v.getTag();
                // 编辑状态
                if (mCanChoose) {
                    if (isChoosed(dataFiles.get(position))) {
                        mChooseList.remove(dataFiles.get(position));
                    } else {
                        mChooseList.add(dataFiles.get(position));
                    }
                    // Counts are reported before the redraw, and this path calls the listener
                    // directly instead of going through dateChanged.
                    listener.chooseStatus(mChooseList.size(), dataFiles.size());
                    notifyDataSetChanged();
                } else {
                    // 播放视频
                    playVideo(position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        LinearLayout filevideoLl;
        ImageView fileImage;
        ImageView fileSelectImg;
        ImageView filePlay;
        TextView fileName;
        TextView fileTime;
    }

    /**
     * 播放视频
     * @param position
     */
    private void playVideo(int position) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From API 24 a file URI cannot be handed to another app, so a FileProvider content
            // URI with read permission is used. Its authority is the package name plus
            // .fileProvider and has to match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".fileProvider", dataFiles.get(position));
                intent.setDataAndType(contentUri, "video/*");
            } else {
                // Below API 24 a plain file URI is used, and NEW_TASK lets the activity start from
                // a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(dataFiles.get(position));
                intent.setDataAndType(uri, "video/*");
            }
            // Failures such as no app being able to play the video are caught and only printed.
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否已经选中
     * @param file
     * @return
     */
    private boolean isChoosed(File file) {
        // Because File.equals compares paths, a different File object with the same path counts as
        // chosen.
        return mChooseList.contains(file);
    }

}
