/*
 * Shows a RecyclerView of event messages mixed with time-group header rows, and runs a
 * multi-select mode over them. setData stores one list reference as both datas, the rows shown,
 * and files, the set that chooseAll selects and whose size is reported as the total. Each bind of
 * a message row rewires its row, delete and check-box listeners. Every selection change goes
 * through addChoose, removeChoose or removeAllChoose, and each ends in dateChanged, which redraws
 * and reports counts. The delete confirm dialog sends the row's am_id to BitdogInterface and shows
 * a progress dialog when the call returns 0.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.mode.EventMsg;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.activity.EventDetailActivity;
import com.xc.hdscreen.ui.dialog.LogoutDialog;
import com.xc.hdscreen.utils.TimeUtils;
import com.xc.hdscreen.view.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class EventGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order: entries with sortType 976 render as time headers, all others as
     * message rows. setData replaces it by reference, without copying.
     */
    private List<EventMsg> datas = new ArrayList<>();
    private Context mContext;
    //是否可编辑
    private boolean canChoose = false;
    //选中的布防消息
    private List<EventMsg> chooseList = new ArrayList<>();
    /**
     * Same list object as datas after setData. chooseAll copies from it, and dateChanged reports
     * its size as the total. It is null until setData runs, so chooseAll, or dateChanged with a
     * listener set, needs setData first.
     */
    private List<EventMsg> files;
    public static final int ITEM_TIME = 0;
    public static final int ITEM_MSG = 1;

    /**
     * Holds only the most recently created delete dialog. createDialog replaces it unless a dialog
     * is currently showing.
     */
    private LogoutDialog dialog;

    /**
     * Keeps the caller's list rather than a copy, so a later clear() empties the caller's list
     * too. The current selection is not reset here.
     */
    public void setData(List<EventMsg> list) {
        this.datas = list;
        this.files = list;
        notifyDataSetChanged();
    }

    public EventGroupAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TIME) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.event_group_adapter_time, parent, false);
            TimeHolder holder = new TimeHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.event_group_adapter_msg, parent, false);
            MsgHolder holder = new MsgHolder(view);
            return holder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        //sortType 为 976 的是时间分组标题
        if (datas.get(position).getSortType() == 976) {
            return ITEM_TIME;
        } else {
            return ITEM_MSG;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EventGroupAdapter.TimeHolder) {
            // A header row's create_time is passed to TimeUtils.getStringToDate for the header
            // label.
            String stime = datas.get(position).getCreate_time();
            ((EventGroupAdapter.TimeHolder) holder).date.setText(TimeUtils.getStringToDate(stime));
        } else if (holder instanceof EventGroupAdapter.MsgHolder) {
            EventMsg msg = datas.get(position);
            showContent(((MsgHolder) holder), position, msg);
        }
    }

    /**
     * All three listeners are set again on every bind, so each captures the position of the
     * current bind. On click they look the row up in datas by that position rather than using msg.
     */
    private void showContent(MsgHolder holder, final int position, EventMsg msg) {
        //布防消息
        holder.group_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In choose mode a tap toggles the row's selection instead of opening
                // EventDetailActivity.
                if (canChoose) {
                    clickAction(position);
                } else {
                    EventDetailActivity.start(mContext, datas.get(position));
                }
            }
        });
        //布防消息---删除
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createDialog leaves dialog unchanged when the position is out of range or a
                // dialog is already showing.
                createDialog(position);
                if (dialog != null) {
                    ViewParent parent = v.getParent();
                    if (parent == null) {
                        return;
                    }
                    // Closes the swiped-open row before the dialog appears. This only happens when
                    // the delete view's direct parent is the SwipeMenuLayout; otherwise only the
                    // dialog shows.
                    if (parent instanceof SwipeMenuLayout) {
                        ((SwipeMenuLayout) parent).smoothClose();
                    }
                    dialog.show();
                }
            }
        });
        //布防消息---选中状态，多选
        holder.chooseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canChoose) {
                    clickAction(position);
                }
            }
        });
        if (msg != null) {
            // Glide shows no_img_2 until the picture loads, and dontAnimate turns off its load
            // animation.
            Glide.with(mContext).load(msg.getPic()).placeholder(R.drawable.no_img_2).dontAnimate().into(holder.img);
            // Falls back to the device id. If both are empty, the name is cleared.
            if (!TextUtils.isEmpty(msg.getDevice_name())) {
                holder.name.setText(msg.getDevice_name());
            } else if (!TextUtils.isEmpty(msg.getDevice_id())) {
                holder.name.setText(msg.getDevice_id());
            } else {
                holder.name.setText("");
            }
            //消息类型
            switch (msg.getType()) {
                case "1":
                    //app推送消息
                    holder.value.setText(R.string.app_push_msg);
                    break;
                case "2":
                    //红外报警
                    holder.value.setText(R.string.infrared_alarm);
                    break;
                case "3":
                    //烟雾报警
                    holder.value.setText(R.string.smoke_alarm);
                    break;
                default:
                    holder.value.setText("");
                    break;
            }
            // create_time is read as epoch milliseconds and shown as hours and minutes in the
            // device's default time zone. For example, "3600000" gives "01:00" under UTC. A
            // non-numeric value is only logged, and an empty one is skipped; both leave the time
            // view as it was.
            if (!TextUtils.isEmpty(msg.getCreate_time())) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    long ti = Long.valueOf(msg.getCreate_time());
                    holder.time.setText(format.format(new Date(ti)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        //是否显示选择框
        if (canChoose) {
            holder.chooseImg.setVisibility(View.VISIBLE);
            holder.swipemenulayout.setSwipeEnable(false);
        } else {
            holder.chooseImg.setVisibility(View.GONE);
            holder.swipemenulayout.setSwipeEnable(true);
        }
        //选中状态
        if (canChoose && isChoose(datas.get(position))) {
            holder.chooseImg.setImageResource(R.drawable.icon_check_press_3x);
        } else {
            holder.chooseImg.setImageResource(R.drawable.icon_check_nor_3x);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    //设置状态
    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
        if (!this.canChoose) {
            removeAllChoose();
        } else {
            dateChanged();
        }
    }

    //添加已经选中的布防消息
    public void addChoose(final EventMsg msg) {
        // A null message is ignored entirely. A message already present by equals is not added
        // again, but the redraw and the report still run.
        if (msg == null) {
            return;
        }
        if (!chooseList.contains(msg)) {
            chooseList.add(msg);
        }
        dateChanged();
    }

    /**
     * 选中所有
     */
    public void chooseAll() {
        // Replaces the selection with every entry of files, time headers included. isChoose never
        // matches a header entry, but the reported count includes them. For example, 2 headers and
        // 5 messages report 7 chosen of 7.
        chooseList.clear();
        chooseList.addAll(files);
        dateChanged();
    }

    /**
     * Clears in place, which also empties files and the caller's list. chooseList is left as it
     * is.
     */
    public void clear() {
        if (datas != null) {
            datas.clear();
            notifyDataSetChanged();
        }
    }

    //根据消息Id和创建时间，判断是否选中
    public boolean isChoose(final EventMsg item) {
        // Matches on am_id and create_time rather than object identity, so an equal message from a
        // reloaded list still shows as chosen, and header entries in chooseList are skipped. A
        // null am_id or create_time on a chosen entry throws inside the loop; the exception is
        // logged and the result is false.
        if (canChoose) {
            if (item == null) {
                return false;
            }
            try {
                for (EventMsg msg : chooseList) {
                    if (msg.getSortType() != 976 && msg.getAm_id().equals(item.getAm_id()) && msg.getCreate_time().equals(item.getCreate_time())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //删除选中的布防消息
    public void removeChoose(EventMsg msg) {
        if (msg == null) {
            return;
        }
        // Removal uses equals, unlike the am_id and create_time match in isChoose.
        if (chooseList.contains(msg)) {
            chooseList.remove(msg);
        }
        dateChanged();
    }

    //清空所有的选中状态
    public void removeAllChoose() {
        chooseList.clear();
        dateChanged();
    }

    private void dateChanged() {
        // A full redraw, then the listener receives the chosen count and files' size.
        notifyDataSetChanged();
        if (listener != null) {
            listener.chooseStatus(chooseList.size(), files.size());
        }
    }

    //获取选中的布防消息
    public List<EventMsg> getChoose() {
        // Returns the live list, not a copy. Changes made through it bypass dateChanged.
        return chooseList;
    }

    /**
     * Flips the row between chosen and not chosen. Row taps and check-box taps both call it, and
     * it does nothing outside choose mode.
     */
    public void clickAction(int position) {
        if (!canChoose) {
            return;
        }
        if (isChoose(datas.get(position))) {
            removeChoose(datas.get(position));
        } else {
            addChoose(datas.get(position));
        }
    }

    /**
     * Builds the confirm dialog for one row. The Sure handler checks the position against datas
     * again, because the list can change while the dialog is open.
     */
    private void createDialog(final int position) {
        if (datas == null || datas.size() <= position) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new LogoutDialog(mContext);
        dialog.setAlertContent(mContext.getString(R.string.del_tips));
        dialog.setSure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datas == null || datas.size() <= position) {
                    dialog.dismiss();
                    return;
                }
                EventMsg eventMsg = datas.get(position);
                if (eventMsg != null) {
                    List<EventMsg> list = new ArrayList<>();
                    list.add(eventMsg);
                    // The delete request is only sent from a BaseActivity context; in any other
                    // case the dialog just closes.
                    if (mContext instanceof BaseActivity) {
                        dialog.dismiss();
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < list.size(); i++) {
                            array.put(list.get(i).getAm_id());
                        }
                        // For a single am_id "a1" this builds {"am_ids":["a1"],"null_data":"0"}.
                        String data = String.format("{\"am_ids\":%s,\"null_data\":\"%s\"}", array.toString(), "0");
                        // The progress dialog appears only when getExecResult returns 0. This
                        // handler does not remove the row from datas.
                        int result = BitdogInterface.getInstance()
                                .exec(3008, data, 1).getExecResult();
                        if (result == 0) {
                            ((BaseActivity) mContext).showProgressDialog();
                        }
                        return;
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Holder for header rows, which show only the group date.
     */
    public class TimeHolder extends RecyclerView.ViewHolder {
        TextView date;

        public TimeHolder(@NonNull View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.msg_date_name);
        }
    }

    /**
     * Holder for message rows; swipemenulayout wraps the content and the delete view.
     */
    public class MsgHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;
        TextView value;
        TextView time;
        TextView del;
        LinearLayout group_content;
        ImageView chooseImg;
        SwipeMenuLayout swipemenulayout;

        public MsgHolder(@NonNull View itemView) {
            super(itemView);
            swipemenulayout = (SwipeMenuLayout) itemView.findViewById(R.id.swipemenulayout);
            group_content = itemView.findViewById(R.id.group_content);
            img = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            value = itemView.findViewById(R.id.content_text);
            del = itemView.findViewById(R.id.del_text);
            chooseImg = itemView.findViewById(R.id.choose_img);
        }
    }

    //选择监听类
    public interface ChooseStatusListener {
        /**
         * Called after each selection change with the chosen count and the size of files.
         */
        public void chooseStatus(int chooseNum, int itemNum);
    }

    /**
     * Optional; dateChanged skips the report while it is null.
     */
    private ChooseStatusListener listener;

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }
}
