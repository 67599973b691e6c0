/*
 * Shows devices found by a local search, one row per device with its id, its "ip:port" address and
 * an icon picked from the device type. Row taps go to a SearchItemClickListener along with the
 * row's layout position at the time of the tap.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.LocalDevice;
import com.xc.hdscreen.R;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    private List<LocalDevice> devices;
    private Context mContext;
    /**
     * Starts as null and is called without a check on tap, so setOnItemClickListener must be
     * called before rows can be clicked.
     */
    private SearchItemClickListener listener = null;

    public SearchResultAdapter(Context context, List<LocalDevice> data){
        mContext = context;
        devices = data;
    }

    public void setOnItemClickListener(SearchItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SearchResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_device_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchResultAdapter.ViewHolder holder, int position) {
        final LocalDevice device = devices.get(position);
        // The NVR icon is set first, so a recycled row does not keep a fish or IPC icon when the
        // new device is null or has no type.
        holder.icon.setImageResource(R.drawable.icon_nvr_locale3x);
        if (device != null) {
            holder.deviceId.setText(device.getDeviceId());
            holder.loacalIp.setText(device.getDeviceIp() + ":" + device.getDevicePort());
            String deviceType = device.getDEVICE_TYPE();
            if (!TextUtils.isEmpty(deviceType)) {
                // "IPC_5" gets the fish icon, any other "IPC" prefix gets the IPC icon, and
                // everything else gets the NVR icon. For example, "IPC_3" shows the IPC icon and
                // "NVR_1" shows the NVR icon.
                if (deviceType.startsWith("IPC")) {
                    if ("IPC_5".equals(deviceType)){
                        holder.icon.setImageResource(R.drawable.icon_fish_locale3x);
                    } else {
                        holder.icon.setImageResource(R.drawable.icon_ipc_locale3x);
                    }
                } else {
                    holder.icon.setImageResource(R.drawable.icon_nvr_locale3x);
                }
            }
        }

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it stays correct after items move
                // without this row being rebound.
                int pos = holder.getLayoutPosition(); // 必须获取getLayoutPosition()方法，不要用position参数
                listener.onItemClick(holder.relativeLayout, pos);
            }
        });
    }


    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView deviceId;
        TextView loacalIp;
        RelativeLayout relativeLayout;

        public ViewHolder(final View itemView) {
            super(itemView);
            // 绑定控件
            icon = (ImageView) itemView.findViewById(R.id.img);
            deviceId = (TextView) itemView.findViewById(R.id.localId);
            loacalIp = (TextView) itemView.findViewById(R.id.localIp);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.device_layout);

        }
    }

    public interface SearchItemClickListener {
        void onItemClick(View view, int pos);
    }

}
