/*
 * RecyclerView adapter that lists detection time ranges as "start~end" text. The untyped list may
 * hold Motdata.AlarmTime entries, which are motion ranges, or Smartdata.SmartTime entries, which
 * are smart ranges. Clicking a row reports its position and its kind (1 or 2) to the listener set
 * by chooseTimeClickListener. setData replaces the list and refreshes every row.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.Motdata;
import com.gzch.lsplat.work.mode.Smartdata;
import com.xc.hdscreen.R;

import java.util.List;

public class AlarmTimeSelectAdapter extends RecyclerView.Adapter<AlarmTimeSelectAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Raw list; elements of any other class leave the row text unchanged and reuse whatever value
     * type holds.
     */
    private List datas;
    private SelectTimeClickListener listener = null;
    /**
     * One field shared by all rows. It holds the kind of the most recently bound item, 1 for
     * motion and 2 for smart. Each click handler keeps the value set when its row was bound.
     */
    private int type;


    /**
     * Stores the caller's list reference and redraws all rows.
     */
    public void setData(List motdataList) {
        this.datas = motdataList;
        notifyDataSetChanged();
    }

    public AlarmTimeSelectAdapter(Context mContext){
        this.mContext=mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.alarm_time_select_item_layout,null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null element binds nothing, not even a click listener.
        if(datas.get(position) == null){
            return;
        }

        /*
        移动侦测时间
         */
        if(datas.get(position) instanceof Motdata.AlarmTime){
            Motdata.AlarmTime alarmTime= (Motdata.AlarmTime) datas.get(position);
            if (alarmTime==null){
                return;
            }else {
                type = 1;
                holder.time.setText(alarmTime.getMotst()+"~"+alarmTime.getMotet());
            }
        }

        /*
        智能侦测时间
         */
        if(datas.get(position) instanceof Smartdata.SmartTime){
            Smartdata.SmartTime smartTime= (Smartdata.SmartTime) datas.get(position);
            if (smartTime==null){
                return;
            }else {
                type = 2;
                holder.time.setText(smartTime.getSmartst()+"~"+smartTime.getSmartet());
            }
        }

        // Copied at bind time, so a click reports this row's kind and not the value of the shared
        // field set later. For example, if row 0 is bound as motion (1) and then row 1 as smart
        // (2), a click on row 0 still reports 1.
        final int itemType = type;
        holder.alarmRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set through chooseTimeClickListener before rows are
                // clicked.
                listener.onItemClick(position, itemType);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A list that was never set shows zero rows.
        return datas==null?0:datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView time; // 报警时间段
        RelativeLayout alarmRel;
        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.alarm_time);
            alarmRel = (RelativeLayout) itemView.findViewById(R.id.alarm_time_select);
        }
    }

    public void chooseTimeClickListener(SelectTimeClickListener listener) {
        this.listener = listener;
    }

    public interface SelectTimeClickListener {
        void onItemClick(int index, int type);
    }

}
