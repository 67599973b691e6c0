package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * Intercom indicator over the video: an icon, the talk time and a hint. It takes no touches, so
 * the talk button under it keeps working.
 */
public class TalkPopup extends EasyPopup {

    private ImageView talkImage;
    private TextView talkTime;
    private TextView talkTip;

    public TalkPopup(Context context) {
        super(context);
        setContentView(R.layout.pop_talk, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusAndOutsideEnable(false);
    }

    @Override
    protected void initViews(View view) {
        talkImage = view.findViewById(R.id.talk_img);
        talkTime = view.findViewById(R.id.talk_time);
        talkTip = view.findViewById(R.id.talk_tip);
        getPopupWindow().setTouchable(false);
    }

    public void setTalkImage(int res) {
        talkImage.setImageResource(res);
    }

    public void setTalkTime(String time) {
        talkTime.setText(time);
    }

    public void setTalkTip(String tip) {
        talkTip.setText(tip);
    }
}
