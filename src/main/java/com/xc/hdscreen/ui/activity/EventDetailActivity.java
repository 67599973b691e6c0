/*
 * Shows one event message: its picture, device name, time and a label chosen by type. The message
 * either arrives as a serialized extra through start, or only an am_id is passed and the event is
 * requested with command 4005. The reply to that request comes back to requestGroupInfo as a
 * subscribed event. setContent fills the views but returns early while no message is held, so in
 * the am_id path the call from onCreate draws nothing and the call posted after a successful reply
 * does the work.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.mode.EventMsg;
import com.gzch.lsplat.work.mode.event.JpushSingleEventMsg;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class EventDetailActivity extends BaseActivity{

    private TitleView titleView;
    private ImageView img;
    private TextView name;
    private TextView time;
    private TextView contentStr;
    private EventMsg eventMsg;
    private ArrayList<String> images = new ArrayList<>();
    private Context context;
    private String type = "";
    private String am_id;

    /**
     * The key must match the one onCreate checks, and EventMsg travels through the intent as a
     * Serializable.
     */
    public static void start(Context context, EventMsg eventMsg){
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("event_msg", eventMsg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        context = this;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            if (intent.hasExtra("event_msg")) {
                eventMsg = (EventMsg) intent.getSerializableExtra("event_msg");
            } else if (intent.hasExtra("am_id")) {
                am_id = intent.getStringExtra("am_id");
                // An empty am_id ends the screen before any views are looked up.
                if (TextUtils.isEmpty(am_id)) {
                    finish();
                    return;
                }
                // am_id is inserted without quotes, so "57" yields {"am_id":57}.
                BitdogInterface.getInstance().exec(4005,
                        String.format("{\"am_id\":%s}", am_id), 1);
                showProgressDialog();
            }
            // Views are bound in every non-finishing path, so a message set later by
            // requestGroupInfo has targets to fill.
            titleView = (TitleView) findViewById(R.id.title);
            img = (ImageView) findViewById(R.id.img);
            name = (TextView) findViewById(R.id.name);
            time = (TextView) findViewById(R.id.time);
            contentStr = (TextView) findViewById(R.id.content_str);

            titleView.setTitle(R.string.event_detail);
            titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            setContent();
        }
    }

    private void setContent() {
        // eventMsg is null while a 4005 reply is pending, or when the intent carried neither
        // extra.
        if (eventMsg == null) return;
        //主图
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared before each browse, so it holds only this one picture.
                images.clear();
                images.add(eventMsg.getPic());
                Action.startImageBrowseActivity(EventDetailActivity.this, images, -2);
            }
        });
        Glide.with(context)
                .load(eventMsg.getPic())
                .dontAnimate()
                .placeholder(R.drawable.no_img_2)
                .into(img);

        //设备名
        if (!TextUtils.isEmpty(eventMsg.getDevice_name())) {
            name.setText(eventMsg.getDevice_name());
        } else if (!TextUtils.isEmpty(eventMsg.getDevice_id())) {
            name.setText(eventMsg.getDevice_id());
        }

        //事件时间
        if (!TextUtils.isEmpty(eventMsg.getCreate_time())) {
            try {
                // create_time is read as epoch milliseconds and shown in the default locale's
                // date-time format. A non-numeric value such as "abc" throws, the exception is
                // caught, and the time is left unset.
                long timestamp = Long.valueOf(eventMsg.getCreate_time());
                time.setText(DateFormat.getDateTimeInstance().format(new Date(timestamp)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //内容，根据类型分类事件哦
        if (!TextUtils.isEmpty(eventMsg.getType())) {
            String type = eventMsg.getType();
            // Only "1", "2" and "3" set a label; any other type leaves the content text unchanged.
            switch (type) {
                case "1":
                    contentStr.setText(R.string.app_push_msg);
                    break;
                case "2":
                    contentStr.setText(R.string.infrared_alarm);
                    break;
                case "3":
                    contentStr.setText(R.string.smoke_alarm);
                    break;
            }
        }
    }

    @Subscribe
    public void requestGroupInfo(JpushSingleEventMsg info) {
        // The dialog is dismissed before any checks, so it also closes for null events and for
        // replies to other commands.
        dismissProgressDialog();
        if (info == null) return;
        KLog.getInstance().e("requestGroupInfo----info----- %s", info).print();
        if (info.getCmd() == 4005) {
            if (info.getResultCode() == 0) {
                // The fetched message replaces eventMsg before the posted setContent reads it.
                eventMsg = info.getEventMsgs();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        setContent();
                    }
                }, 3);
            } else handleError(info.getResultCode(), info.getCmd(), info.getErrMsg());
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
