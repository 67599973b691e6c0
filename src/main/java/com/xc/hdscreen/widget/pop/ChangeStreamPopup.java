package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xc.hdscreen.R;

/**
 * Stream quality chooser shown above the quality button: HD, SD and smooth. Streams the device
 * lacks are hidden and the current one is marked selected. The caller handles the clicks.
 */
public class ChangeStreamPopup extends EasyPopup {

    private final String currentText;
    private final boolean hdAble;
    private final boolean bdAble;
    private final boolean fluAble;
    private TextView hd;
    private TextView bd;
    private TextView flu;

    /**
     * @param params      size of the quality button; the popup takes its width
     * @param currentText label of the stream playing now
     */
    public ChangeStreamPopup(Context context, ViewGroup.LayoutParams params, String currentText,
                             boolean hdAble, boolean bdAble, boolean fluAble) {
        super(context);
        this.currentText = currentText;
        this.hdAble = hdAble;
        this.bdAble = bdAble;
        this.fluAble = fluAble;
        int width = params != null && params.width > 0 ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        setContentView(R.layout.pop_change_stream, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews(View view) {
        hd = view.findViewById(R.id.hd_resolution);
        bd = view.findViewById(R.id.bd_resolution);
        flu = view.findViewById(R.id.flu_resolution);
        setUp(hd, R.string.hd_text, hdAble);
        setUp(bd, R.string.bd_text, bdAble);
        setUp(flu, R.string.fluency_tv, fluAble);
    }

    private void setUp(TextView view, int text, boolean able) {
        view.setText(text);
        view.setVisibility(able ? View.VISIBLE : View.GONE);
        view.setSelected(view.getText().toString().equals(currentText));
    }

    public ChangeStreamPopup hdTextOnClickListener(View.OnClickListener listener) {
        hd.setOnClickListener(listener);
        return this;
    }

    public ChangeStreamPopup bdTextOnClickListener(View.OnClickListener listener) {
        bd.setOnClickListener(listener);
        return this;
    }

    public ChangeStreamPopup fluTextOnClickListener(View.OnClickListener listener) {
        flu.setOnClickListener(listener);
        return this;
    }
}
