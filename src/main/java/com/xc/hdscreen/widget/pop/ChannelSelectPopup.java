/*
 * Shows a list of strings in a dialog-width popup with a title, and turns a tap on a row into a
 * position callback. The list is bound to its adapter in initViews, which createPopup() calls, so
 * setTitleText must come after createPopup(). The listener can be set at any time, because it is
 * read only when a row is tapped.
 */
package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.R;

import java.util.List;

/**
 * A titled list of choices; a tap reports the position to the ChannelItemClickListener.
 */
public class ChannelSelectPopup extends EasyPopup {

    public interface ChannelItemClickListener {
        void onItemClick(int position);
    }

    private final List<String> items;
    private TextView title;
    private ChannelItemClickListener listener;

    public ChannelSelectPopup(Context context, List<String> items) {
        super(context);
        this.items = items;
        setContentView(R.layout.pop_channel_select, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews(View view) {
        title = view.findViewById(R.id.pop_title);
        ListView list = view.findViewById(R.id.pop_list);
        // Rows appear in the order of items, so the position reported for a tap is that row's
        // index in the caller's list.
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap that comes before any listener is set does nothing.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setDownloadClickListener(ChannelItemClickListener listener) {
        this.listener = listener;
    }
}
