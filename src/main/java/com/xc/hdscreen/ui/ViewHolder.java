/*
 * Groups three image views, three text views and one layout view as package-private fields.
 */
package com.xc.hdscreen.ui;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
	ImageView localVideo,onOrOff,image;
	TextView dType,deviceName,groupName;  //设备名称
	RelativeLayout equpItem;
}
