/*
 * Lists alarm devices in a RecyclerView, one row per AlarmDeviceInfo, showing a round-cropped
 * picture, the device name and its last event time. Tapping a row opens EventGroupActivity for
 * that device's id.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.mode.AlarmDeviceInfo;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.EventGroupActivity;
import com.xc.hdscreen.utils.CropCircleTransformation;
import com.xc.hdscreen.utils.TimeUtils;

import java.util.List;

public class EventRecycleAdapter extends RecyclerView.Adapter<EventRecycleAdapter.ViewHolder> {
    private Context mContext;
    private List<AlarmDeviceInfo> datas;

    /**
     * Stores the reference only and triggers no redraw. The caller must call notifyDataSetChanged
     * afterward for the rows to update.
     */
    public void setData(List<AlarmDeviceInfo> alarmDeviceInfos) {
        this.datas = alarmDeviceInfos;
    }

    public EventRecycleAdapter(Context c) {
        this.mContext = c;
    }

    @NonNull
    @Override
    public EventRecycleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.event_recycle_item, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EventRecycleAdapter.ViewHolder holder, final int position) {
        // A null entry leaves the recycled row's previous content and click listener in place.
        AlarmDeviceInfo msg = datas.get(position);
        if (msg == null) {
            return;
        }
        // Crops the picture to a circle and shows event_device_icon until it loads.
        Glide.with(mContext).load(msg.getPic())
                .bitmapTransform(new CropCircleTransformation(mContext))
                .placeholder(R.drawable.event_device_icon).dontAnimate().into(holder.img);
        holder.name.setText(msg.getDevice_name());
        // Appends "000" to last_time as text, multiplying it by 1000. For example, "1700" becomes
        // "1700000", which is the string TimeUtils.getStringToDate receives.
        holder.time.setText(TimeUtils.getStringToDate(msg.getLast_time() + "000"));
        TimeUtils.getCurrentTime();

        msg.getLast_time();
        msg.getLimit_days();

        // On click, looks the device up in datas using the position captured at bind time and
        // passes its id to EventGroupActivity.
        holder.device_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventGroupActivity.start(mContext, datas.get(position).getDevice_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;
        TextView time;
        TextView msg;
        LinearLayout device_relative;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = (ImageView)itemView.findViewById(R.id.event_device_icon);
            name = (TextView) itemView.findViewById(R.id.device_name);
            msg = (TextView) itemView.findViewById(R.id.device_msg);
            time = (TextView) itemView.findViewById(R.id.msg_time);
            device_relative = (LinearLayout)itemView.findViewById(R.id.device_relative);
        }
    }
}
