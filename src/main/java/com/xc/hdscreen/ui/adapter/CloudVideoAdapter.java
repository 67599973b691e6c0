/*
 * RecyclerView adapter for cloud video records, showing each record's device id and creation time.
 * Each row is in one of three states: a download button, a progress circle with an animation, or a
 * finished icon. Progress arrives through notifyItemData. progressList holds the latest
 * DownloadInfo for each URL, and downMap maps each URL to the row position tracking it. A pending
 * update in mDownInfo lets the first bind of the matching row register that position. Tapping
 * download hands the position to the listener and starts tracking, up to five URLs. Tapping a row
 * opens a local copy in an external viewer if one exists, or else starts CloudVideoPlayActivity.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.file.FileManager;
import com.gzch.lsplat.work.mode.CloudVideoBean;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.xc.hdscreen.R;
import com.xc.hdscreen.downloaded.DownloadInfo;
import com.xc.hdscreen.ui.activity.CloudVideoPlayActivity;
import com.xc.hdscreen.utils.DownloadUtil;
import com.xc.hdscreen.utils.GlideRoundTransform;
import com.xc.hdscreen.utils.TimeUtils;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.CircleProgress.CircleProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudVideoAdapter extends RecyclerView.Adapter<CloudVideoAdapter.ViewHolder> {
    private Context mContext;
    private List<CloudVideoBean> devices;
    private VideoDownloadClickListener listener = null;
    /**
     * Latest DownloadInfo for each video URL; an entry is removed when progress reaches 100 or the
     * status becomes 2.
     */
    private Map<String,DownloadInfo> progressList = new HashMap<>();
    /**
     * Maps a video URL to the row position that shows its progress; its size is the count checked
     * against the limit of five downloads.
     */
    private Map<String,Integer> downMap = new HashMap<>();
    /**
     * The most recent progress update. It is cleared after the tracked row for its URL has been bound.
     */
    private DownloadInfo mDownInfo = null;

    public void setDownloadClickListener(VideoDownloadClickListener listener){
        this.listener = listener;
    }

    public CloudVideoAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only stores the list; the caller must trigger a refresh.
     */
    public void setData(List<CloudVideoBean> list){
        this.devices = list;
    }

    /**
     * Records the update. If the URL's row is known, only that row is redrawn. If not, all rows
     * are redrawn so that the bind whose URL matches mDownInfo can register its position in
     * downMap.
     */
    public void notifyItemData(DownloadInfo mDownInfo){
        progressList.put(mDownInfo.getUrl(),mDownInfo);
        this.mDownInfo = mDownInfo;
        if(downMap.get(mDownInfo.getUrl()) != null) {
            notifyItemChanged(downMap.get(mDownInfo.getUrl()));
        }else{
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_video,null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Requires setData to have been called; the position indexes the stored list.
        final CloudVideoBean device = devices.get(position);

        if (device!=null){
            holder.deviceId.setText(device.getDevice_id());
            holder.time.setText(TimeUtils.timedate(device.getCreate_time()));

            Glide.with(mContext)
                    .load(R.drawable.icon_playback_3x)
                    .bitmapTransform(new GlideRoundTransform(mContext, 5))
                    .into(holder.icon);

            // The position is kept as a tag and read back by the row click handler.
            holder.relativeLayout.setTag(position);

            // Local file name: device "A1" with create_time 1600 gives "A1&1600.mp4"; the second
            // folder uses "#" in place of "&".
            String fileName = device.getDevice_id()+"&"+device.getCreate_time()+".mp4";
            // Registers this row as the one tracking the URL of the pending progress update.
            if(mDownInfo!=null && mDownInfo.getUrl().equals(device.getVideo_url())){
                downMap.put(device.getVideo_url(),position);
            }
            // Checks the media video directory first, then the p2p/cloudvideo folder under
            // external storage, using the "#" name.
            boolean haveVideos=FileManager.checkLinkedFiles(FileManager.getMediaVideoDir(4),fileName);//判断文件是否存在
            if(!haveVideos){
                String fileNew= device.getDevice_id()+"#"+device.getCreate_time()+".mp4";
                haveVideos=FileManager.checkLinkedFiles(Environment.getExternalStorageDirectory()+"/p2p/cloudvideo/",fileNew);//判断文件是否存在
            }
            // The finished icon shows only when a local file exists and the URL is not tracked, so
            // a tracked row keeps showing progress even if a file is already present.
            if(haveVideos && null == downMap.get(device.getVideo_url())) {
                holder.download.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadingGif.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.download_ok).into(holder.downloadingGif);
            }else if(downMap.get(device.getVideo_url()) != null && downMap.get(device.getVideo_url()) == position) {
                DownloadInfo mDownInfo = progressList.get(device.getVideo_url());
                // Status 0 or 1 draws progress. Status 2 drops tracking, restores the download
                // button and cancels the file through DownloadUtil.
                if(mDownInfo!=null && (mDownInfo.getStatusDownload()==1 || mDownInfo.getStatusDownload()==0)) {
                    // The cast truncates the value, so a progress of 99.9 becomes 99 and the row
                    // stays in the progress state.
                    int progress = (int) mDownInfo.getProgress();
                    holder.progressBar.setProgerss(progress);
                    if(progress == 100){
                        // At 100 the URL leaves both maps, so later binds fall back to the
                        // file-exists check.
                        downMap.remove(device.getVideo_url());
                        progressList.remove(device.getVideo_url());
                        holder.progressBar.setVisibility(View.GONE);
                        holder.download.setVisibility(View.GONE);
                        holder.downloadingGif.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(R.drawable.download_ok).into(holder.downloadingGif);
                    }else{
                        // Each view's visibility is changed only when it differs from the progress
                        // state, since this branch runs on every progress update.
                        if(holder.download.getVisibility() == View.VISIBLE) {
                            System.out.println("CloudVideoAdapter.onBindViewHolder11111111111111");
                            holder.download.setVisibility(View.GONE);
                        }
                        if(holder.progressBar.getVisibility() == View.GONE) {
                            System.out.println("CloudVideoAdapter.onBindViewHolder22222222222222");
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                        if(holder.downloadingGif.getVisibility() == View.GONE){
                            System.out.println("CloudVideoAdapter.onBindViewHolder33333333333333");
                            holder.downloadingGif.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    if(mDownInfo!=null && mDownInfo.getStatusDownload()==2){
                        progressList.remove(device.getVideo_url());
                        downMap.remove(device.getVideo_url());
                        holder.download.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadingGif.setVisibility(View.GONE);
                        DownloadUtil.initDownloadUtil().cancelDownloadFile(fileName);
                    }
                }
                // Cleared after binding the tracked row for its URL, so later binds cannot register
                // positions from this update.
                if(this.mDownInfo!=null && this.mDownInfo.getUrl().equals(device.getVideo_url())){
                    this.mDownInfo = null;
                }
            }else {
                // Resets the row to the download button, because a recycled holder may still show
                // the progress or finished state of another row.
                holder.download.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadingGif.setVisibility(View.GONE);
            }
        }


        // Set on every bind so that the handler captures this row's position and record.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At five tracked URLs, further clicks only show the max_download message.
                if(downMap.size() >= 5){
                    ToastUtils.ToastMessage(mContext,mContext.getString(R.string.max_download));
                    return;
                }
                // The listener must be set through setDownloadClickListener. Registering the
                // position right after the call makes later progress updates redraw only this row.
                listener.onItemClick(position);
                downMap.put(device.getVideo_url(),position);
                holder.download.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadingGif.setVisibility(View.VISIBLE);
            }
        });

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position read from the tag set during bind.
                int pos = (int)v.getTag();
                // While a URL has an entry in progressList, the row plays the video through
                // CloudVideoPlayActivity rather than opening a local file.
                if(progressList.get(devices.get(pos).getVideo_url()) != null){
                    EqupInfo equpInfo = new EqupInfo();
                    equpInfo.setEqupId(devices.get(position).getDevice_id());
                    equpInfo.setDeviceConnectServer(devices.get(position).getVideo_url());
                    equpInfo.setDirect(true);
                    equpInfo.setRemotePlay(true);
                    CloudVideoPlayActivity.startCouldVideoPlayActivity(mContext, devices.get(position));
                    return;
                }
                String fileName = devices.get(pos).getDevice_id()+"&"+devices.get(pos).getCreate_time()+".mp4";
                String fileName1 = devices.get(pos).getDevice_id()+"#"+devices.get(pos).getCreate_time()+".mp4";
                // Looks in the same two folders, with the same two names, that bind uses.
                if(FileManager.checkLinkedFiles(FileManager.getMediaVideoDir(4),fileName)){
                    String path = FileManager.getMediaVideoDir(4)+fileName;
                    Intent intent = new Intent("android.intent.action.VIEW");
                    String type = "video/*";
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".fileProvider",
                                new File(path));
                        intent.setDataAndType(contentUri, type);
                    } else {
                        Uri uri = Uri.fromFile(new File(path));
                        // NEW_TASK lets startActivity work when mContext is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, type);
                    }
                    mContext.startActivity(intent);
                }else if(FileManager.checkLinkedFiles(Environment.getExternalStorageDirectory()+"/p2p/cloudvideo/",fileName1)){
                    String path = Environment.getExternalStorageDirectory()+"/p2p/cloudvideo/"+fileName1;
                    Intent intent = new Intent("android.intent.action.VIEW");
                    String type = "video/*";
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".fileProvider",
                                new File(path));
                        intent.setDataAndType(contentUri, type);
                    } else {
                        Uri uri = Uri.fromFile(new File(path));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, type);
                    }
                    mContext.startActivity(intent);
                }else {
                    // With no local copy, the video plays through CloudVideoPlayActivity.
                    EqupInfo equpInfo = new EqupInfo();
                    equpInfo.setEqupId(devices.get(position).getDevice_id());
                    equpInfo.setDeviceConnectServer(devices.get(position).getVideo_url());
                    equpInfo.setDirect(true);
                    equpInfo.setRemotePlay(true);
                    CloudVideoPlayActivity.startCouldVideoPlayActivity(mContext, devices.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A list that was never set shows zero rows.
        return devices==null?0:devices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView deviceId;
        TextView time;
        ImageView icon;
        ImageView download,downloadingGif;
        RelativeLayout relativeLayout;
        CircleProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img);
            download = itemView.findViewById(R.id.download_img);
            downloadingGif = itemView.findViewById(R.id.downloading_gif);
            deviceId = (TextView) itemView.findViewById(R.id.localId);
            time = (TextView) itemView.findViewById(R.id.localIp);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.device_layout);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.downloading_progress);
            // Each holder loads the anim_down animation once when it is created; the finished
            // state replaces it with download_ok.
            Glide.with(mContext).load(R.mipmap.anim_down).into(downloadingGif);
        }
    }

    public interface VideoDownloadClickListener{
        void onItemClick(int position);
    }

}
