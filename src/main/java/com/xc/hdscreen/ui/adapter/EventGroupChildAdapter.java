/*
 * Backs a ListView of event messages whose selection state lives in a shared EventGroupAdapter
 * rather than here. getView inflates a row once and attaches listeners that read the row's current
 * position from view tags. On every call it refreshes those tags and the row's content. In choose
 * mode a tap toggles the message through the parent's isChoose, addChoose and removeChoose;
 * otherwise it opens EventDetailActivity. The delete view opens a confirm dialog that, with a
 * BaseActivity context, closes itself and shows the activity's progress dialog.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.mode.EventMsg;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.activity.EventDetailActivity;
import com.xc.hdscreen.ui.dialog.LogoutDialog;
import com.xc.hdscreen.view.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventGroupChildAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; setData swaps it and redraws.
     */
    private List<EventMsg> datas;
    /**
     * Holds the selection for this list. clickAction skips it when null, but getView calls it
     * whenever canChoose is true, so choose mode needs it non-null.
     */
    private EventGroupAdapter adapter;
    //是否可编辑
    private boolean canChoose = false;
    private LogoutDialog dialog;

    public EventGroupChildAdapter(Context context, List<EventMsg> datas, EventGroupAdapter adapter) {
        this.context = context;
        this.datas = datas;
        this.adapter = adapter;
    }

    public void setData(List<EventMsg> data) {
        this.datas = data;
        this.notifyDataSetChanged();
    }

    //设置状态
    public void setCanChoose(boolean canChoose) {
        // Only stores the flag. The caller must refresh the list before the check boxes and swipe
        // state change.
        this.canChoose = canChoose;
    }

    /**
     * Toggles through the parent adapter, whose dateChanged redraws the RecyclerView and reports
     * counts. This adapter is not notified here.
     */
    public void clickAction(int position) {
        if (!canChoose) {
            return;
        }
        if (adapter != null) {
            if (adapter.isChoose(datas.get(position))) {
                adapter.removeChoose(datas.get(position));
            } else {
                adapter.addChoose(datas.get(position));
            }
        }
    }

    /**
     * Same guards as the parent's createDialog: an out-of-range position or an already showing
     * dialog leaves dialog as it is.
     */
    private void createDialog(int position) {
        if (datas == null || datas.size() <= position) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new LogoutDialog(context);
        dialog.setAlertContent(context.getString(R.string.del_tips));
        dialog.setSure(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the position again on confirm, because the list may have changed while
                // the dialog was open.
                if (datas == null || datas.size() <= position) {
                    dialog.dismiss();
                    return;
                }
                EventMsg item = datas.get(position);
                if (item != null) {
                    List<EventMsg> list = new ArrayList<>();
                    list.add(item);
                    // With a BaseActivity context the dialog closes and the progress dialog shows;
                    // any other context just closes the dialog below.
                    if (context instanceof BaseActivity) {
                        dialog.dismiss();
                        ((BaseActivity)context).showProgressDialog();
                        return;
                    }
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a message when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Listeners are created only when a row is first inflated, so they cannot capture the
        // position. They read it from the tags set after this branch on every call.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.event_group_child_item, null);
            holder.swipemenulayout = (SwipeMenuLayout) view.findViewById(R.id.swipemenulayout);
            holder.group_content = view.findViewById(R.id.group_content);
            holder.img = view.findViewById(R.id.img);
            holder.name = view.findViewById(R.id.name);
            holder.time = view.findViewById(R.id.time);
            holder.value = view.findViewById(R.id.content_text);
            holder.del = view.findViewById(R.id.del_text);
            holder.chooseImg = view.findViewById(R.id.choose_img);

            //布防消息
            holder.group_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position tag lives on the name view, which is found inside the clicked
                    // group_content.
                    View content = v.findViewById(R.id.name);
                    if (content == null || content.getTag() == null) {
                        return;
                    }
                    int position = (int) content.getTag();
                    if (canChoose) {
                        clickAction(position);
                    } else {
                        EventDetailActivity.start(context, datas.get(position));
                    }
                }
            });
            //布防消息---删除
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the click unless an Integer position tag is present.
                    if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
                        return;
                    }
                    int position = (int) v.getTag();
                    createDialog(position);
                    if (dialog != null) {
                        ViewParent parent = v.getParent();
                        if (parent == null) {
                            return;
                        }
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
                    int position = (int) v.getTag();
                    if (canChoose) {
                        clickAction(position);
                    }
                }
            });
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The tags are reset on every call, because a recycled row may now show a different
        // position.
        holder.name.setTag(position);
        holder.del.setTag(position);
        holder.chooseImg.setTag(position);
        EventMsg msg = datas.get(position);
        if (msg != null) {
            // Glide shows no_img_2 until the picture loads, without the load animation.
            Glide.with(context).load(msg.getPic()).placeholder(R.drawable.no_img_2).dontAnimate().into(holder.img);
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
            // create_time is read as epoch milliseconds and formatted as hours and minutes in the
            // default time zone. For example, "3600000" gives "01:00" under UTC. A non-numeric
            // value is logged and leaves the time view unchanged.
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
        if (canChoose && adapter.isChoose(datas.get(position))) {
            holder.chooseImg.setImageResource(R.drawable.icon_check_press_3x);
        } else {
            holder.chooseImg.setImageResource(R.drawable.icon_check_nor_3x);
        }
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView value;
        TextView time;
        TextView del;
        LinearLayout group_content;
        ImageView chooseImg;
        SwipeMenuLayout swipemenulayout;
    }
}
