/*
 * Shows one page of a paged strip of numbered buttons and reports which button was chosen. The
 * constructor copies only this page's slice of the source list, and getView labels each button
 * with its value plus one. A click stores the zero-based overall index under deafultBtn and then
 * sends CHANGEBTN to the supplied handler.
 */
package com.xc.hdscreen.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.xc.hdscreen.R;
import com.xc.hdscreen.context.SystemConstants;

import java.util.ArrayList;
import java.util.List;

public class HorAdapter extends BaseAdapter {

    private List<Integer> mList;
    private Context mContext;
    
    public static final int CHANGEBTN = 2014722;
    
    private Handler handler;
    
    private int totalpage;
    
    /**
     * Stored as a float but truncated to an int wherever a position is computed.
     */
    public float APP_PAGE_SIZE = 0;
 
    public HorAdapter(Context context, List<Integer> streamPath ,int page, Handler handler,
    		float APP_PAGE_SIZE) {
    	this.mContext = context;
    	this.handler = handler;
    	this.mList = new ArrayList<Integer>();
    	// Page 2 with a page size of 9 copies indices 18 to 26, or fewer if the list is shorter.
    	int i = page * (int)APP_PAGE_SIZE;
    	int iEnd = i + (int)APP_PAGE_SIZE;
    	totalpage = page;
    	this.APP_PAGE_SIZE = APP_PAGE_SIZE;
    	while(i < streamPath.size() && i < iEnd){
    		mList.add(streamPath.get(i));
    		i++;
    	}
    }
 
    public int getCount() {
        return mList.size();
    }
 
    public Object getItem(int position) {
        return mList.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(final int position, View convertView, ViewGroup parent) {
    	AppItem appItem;
        if(convertView == null){
        	View v;
        	if(SystemConstants.Width == 640){
        		v = LayoutInflater.from(mContext).inflate(R.layout.app_640_item, null);
        	}else{
        		v= LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
        	}
        	appItem = new AppItem();
        	appItem.btn = (Button) v.findViewById(R.id.textBtn);
        	v.setTag(appItem);
        	convertView = v;
        }else{
        	appItem = (AppItem) convertView.getTag();
        }
        // The listener is reattached on every bind, so a recycled button reports the position it
        // now shows.
        appItem.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int item = 0;
				System.out.println("~~page~~" + totalpage);
				if(totalpage != 0){
					// Both branches give page times size plus position plus one; page 2, size 9,
					// position 3 gives 22, which is saved as 21. The saved value comes from the
					// position, not from the list entry.
					item = totalpage * (int)APP_PAGE_SIZE + (position + 1);
				}else{
					item = (position + 1);
				}
				
				SystemConstants.application.saveBusinessDate("deafultBtn", item-1);
				Message m = new Message();
				m.what = CHANGEBTN;
				handler.sendMessage(m);
			}
		});
        appItem.btn.setText((mList.get(position) + 1) + "");
        return convertView;
    }
    
    class AppItem{
    	Button btn;
    }
}
