/*
 * Lists purchasable service packages, one row per package with its title, duration and a pay
 * button. The language flag picks either the package's CNY or USD price list and the matching
 * currency icon, and only the first entry of that list is shown. When the active flag is "0" and
 * that entry can be given as a gift, the button shows a free label with no icon instead of a
 * price. Taps on the button go to an optional OnItemPayClickListener along with the row position.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gzch.lsplat.work.mode.CouldTypeBean;
import com.gzch.lsplat.work.mode.OrderFreeIPItem;
import com.xc.hdscreen.R;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context ctx;
    private List<OrderFreeIPItem> datas;
    private OnItemPayClickListener onItemPayClickListener;
    /**
     * true selects CNY prices and the yuan icon; false selects USD prices and the dollar icon.
     */
    public boolean mIsZH = true;
    /**
     * Scratch field that each getView overwrites with the price list of the row being bound.
     */
    private List<CouldTypeBean> couldTypeBeanList;
    /**
     * getView calls equals on this value, so it must not be null.
     */
    private String mIsActive;


    public OrderListAdapter(Context ctx, List<OrderFreeIPItem> datas, boolean isZH, String active) {
        this.ctx = ctx;
        this.datas = datas;
        this.mIsZH = isZH;
        mIsActive = active;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (null == view) {
            holder = new ViewHolder();
            view = View.inflate(ctx, R.layout.order_adapter_item_layout, null);
            holder.orderDay = (TextView) view.findViewById(R.id.order_day);
            holder.orderPay = (TextView) view.findViewById(R.id.order_pay);
            holder.orderPrice = (TextView) view.findViewById(R.id.order_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Tags are refreshed on every bind, so a recycled row reports its current position when
        // tapped.
        holder.orderDay.setTag(i);
        holder.orderPay.setTag(i);
        holder.orderPrice.setTag(i);

        // Each price list must hold at least one entry, since only index 0 is read below.
        if (mIsZH) {
            couldTypeBeanList = datas.get(i).getCouldTypeCNYList();
            holder.orderPay.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources()
                    .getDrawable(R.drawable.moneyicon3x), null, null, null); //设置左图标
        } else {
            couldTypeBeanList = datas.get(i).getCouldTypeUSDList();
            holder.orderPay.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources()
                    .getDrawable(R.drawable.dollar), null, null, null); //设置左图标
        }
        holder.orderDay.setText(datas.get(i).getSalesPackageTitle());
        holder.orderPrice.setText(String.format(ctx.getString(R.string.service_day),
                couldTypeBeanList.get(0).getDuration()));


        // This branch clears the currency icon set above, so the icon must be set before this
        // check. getCanBeGift must not return null because equals is called on it.
        if (mIsActive.equals("0") &&
                couldTypeBeanList.get(0).getCanBeGift().equals("1")) {
            holder.orderPay.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null); //清除左图标
            holder.orderPay.setText(R.string.send_free);
        } else {
            holder.orderPay.setText(couldTypeBeanList.get(0).getPrice());
        }

        // A new listener is attached on each bind, but it takes the position from the view tag.
        // The tap is ignored when no listener has been set.
        holder.orderPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = (int) view.getTag();
                if (onItemPayClickListener != null) {
                    onItemPayClickListener.onItemPayClick(view, i);
                }
            }
        });

        return view;
    }


    private class ViewHolder {
        TextView orderDay;
        TextView orderPay;
        TextView orderPrice;
    }


    public void setOnItemPayClickListener(OnItemPayClickListener onItemPayClickListener) {
        this.onItemPayClickListener = onItemPayClickListener;
    }

    public interface OnItemPayClickListener {
        void onItemPayClick(View v, int pos);
    }
}
