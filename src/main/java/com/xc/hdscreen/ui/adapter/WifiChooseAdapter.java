/*
 * Shows a list of scanned Wi-Fi networks in a RecyclerView, with one placeholder row when the list
 * is null or empty. For an empty list, getItemCount reports 1 and getItemViewType returns
 * EMPTY_TYPE, so onCreateViewHolder inflates the tips layout and onBindViewHolder leaves that row
 * alone. For a real row, binding fills in the name, the signal icon, and either the device image
 * or the lock icon, depending on the mode passed to the constructor. Tapping a row hands its
 * position to the listener registered through setOnItemClickListener.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.R;

import java.util.List;

public class WifiChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<ScanResult> datas;
    /**
     * View type for the placeholder row; it only has to differ from 0, which super.getItemViewType
     * returns for every ordinary row.
     */
    private static final int EMPTY_TYPE=0x13F;
    /**
     * 1 shows the device image and always hides the lock; any other value hides the device image
     * and shows the lock only for secured networks.
     */
    private int startMode = 1;
    //回调接口
    public interface wifiChooseListener{
        void wifiChooose(int pos);
    }
    //wifi选项回调接口的实例
    private wifiChooseListener mOnItemClickListener;

    /**
     * The list is kept by reference, so a caller that changes it afterwards must notify the
     * adapter for the rows to follow.
     */
    public WifiChooseAdapter(Context mContext, List<ScanResult> datas, int mode) {
        this.mContext = mContext;
        this.datas = datas;
        this.startMode = mode;
    }

    /**
     * Must be called before any row can be tapped, because the click handler calls the listener
     * without a null check.
     */
    public void setOnItemClickListener(wifiChooseListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==EMPTY_TYPE){
            View view=LayoutInflater.from(mContext).inflate(R.layout.wifi_empty_tips,null);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough for a
            // row that never gets bound.
            final RecyclerView.ViewHolder holder=new RecyclerView.ViewHolder(view){};
            return holder;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.choose_wifi_item,null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder is a plain RecyclerView.ViewHolder, so the instanceof check skips
        // binding for it.
        if (holder instanceof ViewHolder) {

            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.wifiName.setText(datas.get(position).SSID);//设置wifi名
            // The tag keeps the position this view was last bound for, and the click handler reads
            // it from the tag rather than from the parameter.
            viewHolder.wifi.setTag(position);//将当前position作为组件的标签传进去，查看点击的时候是哪个item
            setStrongImg(viewHolder.wifiStrong, datas.get(position).level);

            // The mode branch below sets the lock visibility again, so its result is the one that
            // stays.
            if(isLock(datas.get(position).capabilities).equals("OPEN")){
                viewHolder.isLock.setVisibility(View.GONE);
            }else {
                viewHolder.isLock.setVisibility(View.VISIBLE);
            }
            // With mode 1, a WEP network still shows the device image and no lock; with mode 2,
            // the same network shows a lock and no device image.
            if (startMode == 1) {
                viewHolder.localImg.setVisibility(View.VISIBLE);
                viewHolder.isLock.setVisibility(View.GONE);
            } else {
                viewHolder.localImg.setVisibility(View.GONE);
                if(isLock(datas.get(position).capabilities).equals("OPEN")){
                    viewHolder.isLock.setVisibility(View.GONE);
                }else {
                    viewHolder.isLock.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.wifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int)view.getTag();
                    mOnItemClickListener.wifiChooose(position);
                }
            });

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored: an empty list means the only row that exists is the placeholder.
        if (datas == null || datas.size()==0) {
            return EMPTY_TYPE;
        }
        return super.getItemViewType(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView wifiName;
        ImageView isLock;
        ImageView localImg;
        LinearLayout wifi;
        ImageView wifiStrong;

        public ViewHolder(View itemView) {
            super(itemView);
            wifiName = (TextView) itemView.findViewById(R.id.wifi_name);
            isLock = (ImageView) itemView.findViewById(R.id.isLock);
            localImg = (ImageView) itemView.findViewById(R.id.deviceImg);
            wifiStrong = (ImageView) itemView.findViewById(R.id.wifistrong);
            wifi = (LinearLayout) itemView.findViewById(R.id.wifi_layout);
        }
    }

    @Override
    public int getItemCount() {

        // Null gives 1 and an empty list gives 1 (the placeholder), while three results give 3.
        int count = (datas == null ? 0 : datas.size());
        if (count > 0) {
            return count;
        }
        return 1;
    }

    //根据wifi强度设置图标
    private void setStrongImg(ImageView wifiStrong, int level) {
        // Levels are RSSI values in dBm: -50 picks the strong icon, -70 the medium one, and -85
        // the weak one, because the test is strictly greater than -85.
        if (level > -55) {
            wifiStrong.setImageResource(R.drawable.icon_wifi_power);
        } else if (level > -85) {
            wifiStrong.setImageResource(R.drawable.icon_wifi_medium);
        } else {
            wifiStrong.setImageResource(R.drawable.icon_wifi_weak);
        }
    }

    //判断当前wifi是否上锁

    /**
     * 确定WIFI的加密方式
     * @param capabilities :WIFI的capabilities
     * @return 加密方式
     */
    private String isLock(String capabilities){
        // WPA2 is tested before WPA because "WPA2" contains "WPA"; for example,
        // "[WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK", and a string with none of the markers stays
        // "OPEN", the only value callers compare against.
        String isLock = "OPEN";
        if (capabilities.contains("WPA2")) {
            isLock = "WPA2-PSK";
        } else if (capabilities.contains("WPA")) {
            isLock = "WPA-PSK";
        } else if (capabilities.contains("WEP")) {
            isLock = "WEP";
        }
        return isLock;
    }

}
