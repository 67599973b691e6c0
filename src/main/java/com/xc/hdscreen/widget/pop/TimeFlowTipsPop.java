package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * Viewing-time / mobile-data tip: the countdown text with confirm (stop playing) and cancel
 * (keep playing). Both actions are set by the caller.
 */
public class TimeFlowTipsPop extends EasyPopup {

    private TextView content;
    private View sure;
    private View cancel;

    public TimeFlowTipsPop(Context context) {
        super(context);
        setContentView(R.layout.pop_time_flow_tips, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the two buttons close it, so the tip always gets an answer.
        setFocusAndOutsideEnable(false);
    }

    @Override
    protected void initViews(View view) {
        content = view.findViewById(R.id.pop_content);
        sure = view.findViewById(R.id.sure);
        cancel = view.findViewById(R.id.cancel);
    }

    public void setContentText(String text) {
        content.setText(text);
    }

    public void sureTextOnClickListener(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
    }

    public void cancelTextOnClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }
}
