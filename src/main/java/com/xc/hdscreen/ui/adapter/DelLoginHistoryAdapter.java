/*
 * Shows a list of history strings in a RecyclerView, one row per string, each with a delete icon
 * and a clickable row area. Taps on either are passed as the row's index to the DelHistoryListener
 * set through setItemClickListener, so the caller owns the list and decides what delete or click
 * means. The adapter keeps the list reference it was given and reads it on every bind, so the
 * caller must notify the adapter before changes to that list show up.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.R;

import java.util.List;

public class DelLoginHistoryAdapter extends RecyclerView.Adapter<DelLoginHistoryAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference as passed in; a null list yields zero rows through getItemCount.
     */
    private List<String> histories;
    private DelHistoryListener listener;

    public void setItemClickListener(DelHistoryListener listener){
        this.listener = listener;
    }
    public DelLoginHistoryAdapter(Context c, List<String> histories){
        this.context = c;
        this.histories = histories;
    }
    @NonNull
    @Override
    public DelLoginHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without attaching it twice.
        View view = LayoutInflater.from(context).inflate(R.layout.del_login_history_item,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DelLoginHistoryAdapter.ViewHolder viewHolder, final int i) {
        // The index i is captured by both click handlers below, so each callback reports the index
        // the row had when it was last bound.
        viewHolder.localeText.setText(histories.get(i));
        viewHolder.delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delHistory(i);
            }
        });
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickItem(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return histories == null ? 0 : histories.size();
    }

    /**
     * delHistory is fired by the delete icon and clickItem by the rest of the row; both receive
     * the bound index.
     */
    public interface DelHistoryListener {
        void delHistory(int position);
        void clickItem(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
       TextView localeText;
       ImageView delImg;
       LinearLayout layout;
        public ViewHolder(View view) {
            super(view);
            localeText = view.findViewById(R.id.str);
            delImg = view.findViewById(R.id.del);
            layout = view.findViewById(R.id.history_layout);
        }
    }
}
