/*
 * Holds an action string and an optional payload object, read back through getAction and
 * getObject; neither constructor sets the message number or the bitmap field.
 */
package com.xc.hdscreen.bean;

import android.graphics.Bitmap;

public class EventClientRequestManager {

    private int mMsg;
    private String mAction;

    private Object mObject;
    private Bitmap mBitmap;


    public EventClientRequestManager(String action) {

        this.mAction = action;

    }


    public EventClientRequestManager(String action, Object object) {

        this.mObject = object;
        this.mAction = action;

    }


    public Object getObject() {
        return mObject;
    }


    public String getAction() {
        return mAction;
    }

}
