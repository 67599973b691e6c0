/*
 * Dialog anchored to the bottom of the screen that offers taking a photo or choosing a picture.
 * The caller attaches the handlers for both rows through the setters, and the cancel row or a
 * touch outside closes it. The window spans the full width and wraps its content height.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * 拍照或选择图片的弹出dialog
 */
public class PicChangeDialog extends Dialog {

    public PicChangeDialog(Context context) {
        super(context);
        // Window features have to be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.icon_change);
        camera=(TextView) findViewById(R.id.icon_camera);
        piture=(TextView) findViewById(R.id.choose_picture);
        findViewById(R.id.icon_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicChangeDialog.this.dismiss();
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Gravity and size are set on the window after the content, which places the dialog at the
        // bottom at full screen width.
        Window window =  getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Assigned in the constructor, so the setters below can be called as soon as the dialog
     * exists.
     */
    private TextView camera;
    private TextView piture;



    /**
     * Replaces any earlier handler; the dialog does not dismiss itself on this click.
     */
    public void setCameraClick(View.OnClickListener listener) {
        camera.setOnClickListener(listener);
        return;
    }

    public void setPitureClick(View.OnClickListener listener) {
        piture.setOnClickListener(listener);
        return;
    }



}
