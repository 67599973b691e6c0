package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.adapter.DelLoginHistoryAdapter;

import java.util.List;

/**
 * Drop-down list of saved accounts under an input field. The list object stays the caller's:
 * after changing it the caller refreshes getAdapter().
 */
public class HistoryPop extends EasyPopup {

    private final DelLoginHistoryAdapter adapter;

    /**
     * @param width   popup width in pixels (the input field's width)
     * @param history accounts to show
     */
    public HistoryPop(Context context, int width, List<String> history) {
        super(context);
        adapter = new DelLoginHistoryAdapter(context, history);
        setContentView(R.layout.pop_history, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews(View view) {
        RecyclerView list = view.findViewById(R.id.history_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
    }

    public DelLoginHistoryAdapter getAdapter() {
        return adapter;
    }

    public void adapterOnClickListener(DelLoginHistoryAdapter.DelHistoryListener listener) {
        adapter.setItemClickListener(listener);
    }
}
