package com.xc.hdscreen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * Title bar of the newer screens: a strip of status bar height (the screens draw under the status
 * bar), then a left button, the title and one right item, which is either an image or a text.
 */
public class TitleView extends LinearLayout {

    private View status;
    private ImageView left;
    private TextView title;
    private ImageView rightImg;
    private TextView rightText;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
        status = findViewById(R.id.title_status);
        left = findViewById(R.id.title_left);
        title = findViewById(R.id.title_text);
        rightImg = findViewById(R.id.title_right_img);
        rightText = findViewById(R.id.title_right_text);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        status.getLayoutParams().height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Background (colour or drawable resource) of the status bar strip.
     */
    public void setStatus(int res) {
        status.setBackgroundResource(res);
    }

    public void setTitle(int res) {
        title.setText(res);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleLeftDrawable(int res) {
        left.setImageResource(res);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    /**
     * Shows this image as the right item (the right text is hidden).
     */
    public void setRightImg(int res) {
        rightImg.setImageResource(res);
        rightImg.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
    }

    public void setRightImgVisibility(int visibility) {
        rightImg.setVisibility(visibility);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        rightImg.setOnClickListener(listener);
    }

    /**
     * Shows this text as the right item (the right image is hidden).
     */
    public void setTitleRightText(int res) {
        setTitleRightText(getResources().getString(res));
    }

    public void setTitleRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
        rightImg.setVisibility(GONE);
    }

    public void setRightTextVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setRightTextOnClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }
}
