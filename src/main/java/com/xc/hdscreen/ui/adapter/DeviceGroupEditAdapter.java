/*
 * Lists device groups in a RecyclerView as single-choice rows, marking the chosen one with a
 * checked icon. The chosen index lives in IMG_SHOW_POSITION, starting at -1 for no choice. Callers
 * can preset it with setChoosePosition and read it back with getChoosePosition. A row tap sets it
 * and redraws every row so the old check clears. Data comes from setData and must be set before
 * rows are bound.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gzch.lsplat.work.mode.Group;
import com.xc.hdscreen.R;

import java.util.List;

public class DeviceGroupEditAdapter extends RecyclerView.Adapter<DeviceGroupEditAdapter.ViewHolder> {

    private List<Group> datas;
    private Context mContext;
    /**
     * -1 means nothing is chosen; setChoosePosition ignores negative values, so callers cannot set
     * it back to -1.
     */
    private int IMG_SHOW_POSITION = -1;

    public DeviceGroupEditAdapter(Context context) {
        mContext = context;
    }

    public void setChoosePosition(int position){
        if(position < 0){
            return;
        }
        IMG_SHOW_POSITION = position;
    }

    public int getChoosePosition(){
        return IMG_SHOW_POSITION;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the row root's layout attributes are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_gropu_edit_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The row index is stored on the name view, and the click handler finds that view inside
        // the clicked layout by id to recover it.
        viewHolder.groupName.setTag(i);
        viewHolder.groupName.setText(datas.get(i).getGroupName());
        // Example: with IMG_SHOW_POSITION 2, only the row at index 2 gets the checked icon and
        // every other row gets the unchecked one, which also resets recycled rows.
        if(IMG_SHOW_POSITION == i && IMG_SHOW_POSITION != -1) {
            viewHolder.select_img.setBackgroundResource(R.drawable.icon_checked_3x);
        } else {
            viewHolder.select_img.setBackgroundResource(R.drawable.icon_uncheck_3x);
        }
        viewHolder.group_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView name = v.findViewById(R.id.group_name);
                int position = (int) name.getTag();
                IMG_SHOW_POSITION = position;
                // 更新数据显示
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public void setData(List<Group> data) {
        datas =data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView select_img;
        TextView groupName;
        RelativeLayout group_rel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            select_img = itemView.findViewById(R.id.choice_img);
            groupName = itemView.findViewById(R.id.group_name);
            group_rel = itemView.findViewById(R.id.item_layout);
        }
    }
}
