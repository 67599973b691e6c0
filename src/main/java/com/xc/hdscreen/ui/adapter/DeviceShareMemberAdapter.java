/*
 * Shows share members in a RecyclerView with avatar, name and a selection mark, and collects the
 * members the user ticks. Selection state lives in chooseList, which persists across setData
 * calls. groupIsChoose matches by user id, while addChoose and removeChoose use the list's own
 * contains and remove. setCanEdit switches the marks between visible and invisible and redraws,
 * and a row tap toggles the member in or out of chooseList and redraws all rows. getChoose returns
 * the list field itself.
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

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.mode.Member;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.utils.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class DeviceShareMemberAdapter extends RecyclerView.Adapter<DeviceShareMemberAdapter.ViewHolder>{

    private List<Member> datas;
    private Context mContext;

    /**
     * Controls only the visibility of the selection mark; INVISIBLE rather than GONE keeps the row
     * layout the same in both modes.
     */
    private boolean canChoose;
    /**
     * Holds the chosen Member objects; it starts empty and nothing in this adapter clears it as a
     * whole.
     */
    private List<Member> chooseList = new ArrayList<>();

    public DeviceShareMemberAdapter(Context context){
        mContext = context;
    }

    public void setData(List<Member> data) {
        this.datas = data;
    }

    public void setCanEdit(boolean canChoose){
        this.canChoose = canChoose;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_share_recycle_item_layout,null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Member member =  datas.get(i);
        viewHolder.memberRely.setTag(i);
        if(member != null) {
            // The avatar is cropped to a circle and the placeholder shows until the image loads or
            // when it cannot be loaded.
            Glide.with(mContext).load(member.getUserImg()).bitmapTransform(new CropCircleTransformation(mContext)).placeholder(R.drawable.share_member_zhanwei_3x).into(viewHolder.icon);
            // The nickname is preferred, and the real name is shown only when the nickname is
            // null, so an empty nickname still wins.
            if(member.getNickName()!=null){
                viewHolder.name.setText(member.getNickName());
            }else{
                viewHolder.name.setText(member.getRealName());
            }
            if (canChoose) {
                viewHolder.select.setVisibility(View.VISIBLE);
            }else{
                viewHolder.select.setVisibility(View.INVISIBLE);
            }
            // 当前组是否被选择
            KLog.getInstance().e("groupIsChoose(member)---result----%s",groupIsChoose(member)).print();
            if(groupIsChoose(member)){
                viewHolder.select.setImageResource(R.drawable.icon_checked_3x);
            }else{
                viewHolder.select.setImageResource(R.drawable.icon_uncheck_3x);
            }
            viewHolder.memberRely.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is checked at tap time, so the same row toggles on with one tap
                    // and off with the next.
                    if(groupIsChoose(member)){
                        removeChoose(member);
                    }else{
                        addChoose(member);
                    }
                }
            });
            viewHolder.memberRely.requestLayout();
        }
    }

    public List<Member> getChoose(){
        return chooseList;
    }

    private void addChoose(Member member){
        if(member == null)return;
        // The contains check keeps a member from being added twice, and every call redraws all
        // rows to refresh the check icons.
        if(!chooseList.contains(member)){
            chooseList.add(member);
        }
        notifyDataSetChanged();
    }

    private void removeChoose(Member member){
        if(member == null){
            return;
        }
        // Removing a member that is not in the list leaves it unchanged, and the redraw happens
        // either way.
        if(chooseList.contains(member)){
            chooseList.remove(member);
        }
        notifyDataSetChanged();
    }

    private boolean groupIsChoose(Member member){
        if(member == null){
            return false;
        }
        // A linear scan comparing user ids with ==, so a member counts as chosen when any chosen
        // entry has the same id, even a different object.
        for(Member mem : chooseList){
            if(mem.getUserId() == member.getUserId()){
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView select;
        RelativeLayout memberRely;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.member_icon);
            name = itemView.findViewById(R.id.member_name);
            select = itemView.findViewById(R.id.member_select);
            memberRely = itemView.findViewById(R.id.member_rely);
        }
    }
}
