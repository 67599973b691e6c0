/*
 * Lists storage disks in a RecyclerView, each row showing available capacity over total capacity,
 * with a format button. Tapping the button hands the row's index and its Diskinfo to the
 * FormatClickListener set through setCardFormatClickListener. Data arrives through setData and is
 * read on every bind.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.Diskinfo;
import com.xc.hdscreen.R;
import com.xc.hdscreen.utils.DateToWeekUtil;

import java.util.List;

public class DiskinfoAdapter extends RecyclerView.Adapter<DiskinfoAdapter.ViewHolder> {

    private List<Diskinfo> datas;
    private Context mContext;
    private FormatClickListener listener = null;

    public DiskinfoAdapter(Context context){
        mContext = context;
    }

    public void setData(List<Diskinfo> data){
        this.datas = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.disinfo_adapter_item_layout, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        Diskinfo diskinfo = datas.get(i);
        // A null entry returns early, so a recycled row keeps the text and click handler from its
        // previous binding.
        if(diskinfo == null){
            return;
        }
        // Both capacities go through DateToWeekUtil.getPrintSize; the row text is the formatted
        // available size, a slash, then the formatted total.
        String totalDisksize = DateToWeekUtil.getPrintSize(diskinfo.getDiskTotalCap());
        String leftsize = DateToWeekUtil.getPrintSize(diskinfo.getDiskAvlCap());
        viewHolder.disInfo.setText(leftsize+"/"+totalDisksize);
        viewHolder.cardFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index i captured at bind time is passed back together with a fresh lookup of
                // that index in the current list.
                listener.onItemClick(i, datas.get(i));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Must be called before any format button is tapped, because the click handler calls the
     * listener directly.
     */
    public void setCardFormatClickListener(FormatClickListener clickListener) {
        listener = clickListener;
    }

    public interface FormatClickListener {
        public void onItemClick(int position, Diskinfo diskinfo);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView disInfo;
        RelativeLayout cardFormat;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            disInfo = itemView.findViewById(R.id.storage_total);
            cardFormat = itemView.findViewById(R.id.card_format);
        }
    }
}
