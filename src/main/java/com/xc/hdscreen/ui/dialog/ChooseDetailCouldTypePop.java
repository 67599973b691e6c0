/*
 * Full-screen popup that lists cloud storage plan types in a ListView through CouldTypeAdapter. A
 * tap on an item passes its position to the ChooseTypeListener, and a tap on the root view closes
 * the popup. The half-transparent background dims the screen behind the list.
 */
package com.xc.hdscreen.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gzch.lsplat.work.mode.CouldTypeBean;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.adapter.CouldTypeAdapter;

import java.util.List;

/**
 *  云存储计划类型选择弹窗
 */
public class ChooseDetailCouldTypePop extends PopupWindow {

    private Context context;
    private TextView popTitle;
    private ListView detailTypeLv;
    private CouldTypeAdapter couldTypeAdapter;
    private ChooseTypeListener chooseTypeListener;
    public interface ChooseTypeListener{
        void isCouldTypeChoose(int type);
    }
    /**
     * Needs to be set before the popup is shown, because the item handler calls it without a null
     * check.
     */
    public void setChooseTypeListener(ChooseTypeListener listener){
        chooseTypeListener = listener;
    }

    public ChooseDetailCouldTypePop(Context mContext,List<CouldTypeBean> typeList) {
        super(mContext);
        //获取LayoutInflater实例
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //解析布局
        View popView = inflater.inflate(R.layout.pop_detail_could_type,null);

        context = mContext;
        popTitle = popView.findViewById(R.id.pop_title);
        detailTypeLv = popView.findViewById(R.id.detail_type_lv);
        // The adapter is given the caller's list directly; the popup itself keeps no copy.
        couldTypeAdapter = new CouldTypeAdapter(mContext,typeList);
        couldTypeAdapter.setOnItemTypeClickListener(new CouldTypeAdapter.OnItemTypeClickListener() {
            @Override
            public void onItemTypeClick(View view, int position) {
                // The listener receives the item's position in typeList, not a value from the
                // bean, so the caller maps the position back to its own list.
                chooseTypeListener.isCouldTypeChoose(position);
            }
        });
        detailTypeLv.setAdapter(couldTypeAdapter);
        //设置视图
        this.setContentView(popView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置点击窗体显示区域之外时关闭
        this.setOutsideTouchable(true);
        // ARGB color with alpha 0x80, which is about half-opaque black over whatever lies behind
        // the popup.
        this.setBackgroundDrawable(new ColorDrawable(0x80000000));


        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses while the popup is showing, so a tap on a popup already closing
                // does nothing.
                if(isShowing()){
                    dismiss();
                }
            }
        });
    }
}
