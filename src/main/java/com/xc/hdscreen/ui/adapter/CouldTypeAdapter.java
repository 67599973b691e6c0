/*
 * BaseAdapter for a list of CouldTypeBean entries that shows each entry's title in a TextView.
 * Rows reuse recycled views through a holder stored as the view tag. One shared click listener
 * reads the row position from the TextView's tag and passes it to OnItemTypeClickListener when one
 * is set.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gzch.lsplat.work.mode.CouldTypeBean;
import com.xc.hdscreen.R;

import java.util.List;

public class CouldTypeAdapter extends BaseAdapter{

    private Context ctx;
    private List<CouldTypeBean> datas;
    public CouldTypeAdapter(Context ctx,List<CouldTypeBean> datas){
        this.ctx = ctx;
        this.datas = datas;
    }
    @Override
    public int getCount() {
        // A null list shows zero rows.
        return datas==null?0:datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    private OnItemTypeClickListener onItemTypeClickListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the TextView only when no recycled view is passed in; otherwise
        // the holder comes back from the tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = View.inflate(ctx,R.layout.item_could_type,null);
            holder.couldTypeTv = convertView.findViewById(R.id.could_type_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind because recycled views move between positions: a view first used
        // for row 0 and then for row 7 reports 7.
        holder.couldTypeTv.setTag(position);
        holder.couldTypeTv.setText(datas.get(position).getTitle());
        holder.couldTypeTv.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * A single instance shared by all rows; the position comes only from the clicked view's tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            // Clicks are ignored until a listener is set.
            if(onItemTypeClickListener!=null)
                onItemTypeClickListener.onItemTypeClick(v,pos);
        }
    };
    public void setOnItemTypeClickListener(OnItemTypeClickListener onItemTypeClickListener){
        this.onItemTypeClickListener = onItemTypeClickListener;
    }

    private class ViewHolder{
        TextView couldTypeTv;
    }
    public interface OnItemTypeClickListener{
        void onItemTypeClick(View v,int position);
    }
}
