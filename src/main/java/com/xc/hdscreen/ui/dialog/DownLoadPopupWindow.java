/*
 * Full-screen popup that shows download progress, with a title, a size label, a progress bar and a
 * cancel button. The caller drives it through the setters while the download runs and supplies the
 * cancel handler. Touching outside does not close it, so it stays up until the caller dismisses
 * it.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * 下载文件的dialog
 */
public class DownLoadPopupWindow extends PopupWindow {
    private Context ctx;
    private TextView popTitle;
    private TextView popMb;
    private ProgressBar progressBar;
    private ImageView cancelDownload;
    public DownLoadPopupWindow(Activity context) {
        super(context);
        this.ctx = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.download_pop,null);
        cancelDownload = view.findViewById(R.id.cancel_download);
        popTitle = view.findViewById(R.id.pop_title);
        popMb = view.findViewById(R.id.pop_mb);
        progressBar = view.findViewById(R.id.pop_progress);
        //设置视图
        this.setContentView(view);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置点击窗体显示区域之外时不关闭
        this.setOutsideTouchable(false);
        //设置窗口颜色
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
    /**
     * The caller decides what cancelling does, and that includes dismissing this window.
     */
    public void setCancelClickListener(View.OnClickListener clickListener){
        if(cancelDownload!=null){
            cancelDownload.setOnClickListener(clickListener);
        }
    }

    /**
     * Joins both strings with a slash, so ("3.2MB", "10MB") shows "3.2MB/10MB".
     */
    public void setfileLengthText(String percentage,String unit){
        if(!(popMb==null)){
            popMb.setText(percentage+"/"+unit);
        }
    }
    /**
     * The value is read against the bar's max, which is 100 unless the layout sets another value.
     */
    public void setProgressBar(int pro){
        if(!(progressBar==null)){
            progressBar.setProgress(pro);
        }
    }
    public void setfileTitle(String title){
        if(!(popTitle==null)){
            popTitle.setText(title);
        }
    }


}
