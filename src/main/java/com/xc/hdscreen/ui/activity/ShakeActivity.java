/*
 * Shake-to-search screen: while resumed it listens to the accelerometer, and a strong enough shake
 * starts the animation, vibrates twice and then, on a worker thread, asks the native player for
 * devices on the local network. The JSON reply is parsed into LocalDevice objects and sent to
 * MyHandler on the main looper, which replaces searchs, stops the animation and shows either the
 * found-device bar or a toast. Tapping the bar passes the list to SearchResultActivity. isShake
 * blocks new shakes during the vibration phase, and timeMills blocks them for 2000 ms after it.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzch.lsplat.work.mode.LocalDevice;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {

    /**
     * Message code MyHandler treats as a finished search; any other code only stops the animation.
     */
    private static final int SEARCHOVER = 20180208;
    private TitleView mTitle;
    private ImageView mShakeImg;
    private LinearLayout mFindDeviceLayout;
    private TextView deviceNum;
    private AnimationDrawable animationDrawable;
    /**
     * Set when the vibration phase ends; onSensorChanged drops every event for 2000 ms after it.
     * Starting at 0 means the first shake is never blocked.
     */
    private long timeMills = 0;
    private Vibrator vibrator = null;
    private SensorManager sensorManager = null;
    /**
     * Bound to the main looper so handleMessage can touch views even though its messages come from
     * the worker thread.
     */
    private MyHandler handler = new MyHandler(Looper.getMainLooper());
    /**
     * Replaced whole by each SEARCHOVER message and cleared once it has been sent to
     * SearchResultActivity; the bar count and the onClick guard both read it.
     */
    private List<LocalDevice> searchs = new ArrayList<>();
    /**
     * True from shake detection until the worker posts it back to false, about 1.1 s later (600 ms
     * plus 500 ms of sleeps).
     */
    private boolean isShake = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rate 3 equals SENSOR_DELAY_NORMAL. It is paired with unregisterListener in onPause, so
        // no shake is detected while the screen is hidden.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    private void initView() {
        mTitle = findViewById(R.id.shake_title);
        mShakeImg = findViewById(R.id.shake_img);
        mFindDeviceLayout = findViewById(R.id.find_device_layout);
        deviceNum = findViewById(R.id.device_num);

        mTitle.setTitle(getString(R.string.shake_add_device));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFindDeviceLayout.setOnClickListener(this);

        mShakeImg.setImageResource(R.drawable.shake_animation);
        // The drawable is kept so that start and stop can drive the frame animation; stopping it
        // here leaves it still until a shake.
        animationDrawable = (AnimationDrawable) mShakeImg.getDrawable();
        animationDrawable.stop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.find_device_layout) {
            // Nothing to show without results.
            if (searchs.size() < 1) {
                return;
            }
            searchStatus(false);
            Intent intent = new Intent(ShakeActivity.this, SearchResultActivity.class);
            Bundle bundle = new Bundle();
            // The cast holds because searchs is always an ArrayList: the field starts as one, and
            // searchLocalDevices and asyncDevice both return ArrayLists.
            bundle.putParcelableArrayList("searchs", (ArrayList<? extends Parcelable>) searchs);
            intent.putExtras(bundle);
            startActivity(intent);
            // The bar was hidden above, and emptying the list makes later taps return early until
            // a new search fills it.
            searchs.clear();
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        // The throttle is checked before the sensor type, so for 2000 ms after timeMills every
        // event is dropped.
        if (System.currentTimeMillis() - timeMills < 2000) {
            return;
        }
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Any axis above 17 in absolute value counts as a shake; accelerometer values are in
            // m/s², so gravity alone (about 9.8) never reaches it.
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17) && !isShake) {
                isShake = true;
                animationDrawable.start();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Vibrations are posted to the UI thread while the sleeps run on this
                            // worker, so the main thread is never blocked.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vibrator.vibrate(200);
                                }
                            });
                            Thread.sleep(600);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vibrator.vibrate(200);
                                }
                            });
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // isShake is reset on the UI thread, the same thread that
                                    // onSensorChanged reads it on.
                                    isShake = false;
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Written even after an interrupted sleep, so the 2000 ms block always
                        // starts once the vibration phase is over.
                        timeMills = System.currentTimeMillis();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Collected on the worker thread and sent with SEARCHOVER, so the handler
                        // replaces searchs on the main thread.
                        List<LocalDevice> found = searchLocalDevices();// 数据收集

                        Message message = new Message();
                        message.what = SEARCHOVER;
                        message.obj = found;
                        handler.sendMessage(message);
                    }
                });
                thread.start();
            }
        }
    }

    private List<LocalDevice> searchLocalDevices() {

        List<LocalDevice> list = new ArrayList<>();
        // The native call returns a JSON string; an empty or null result gives an empty list,
        // which MyHandler reports with the no-device toast.
        String localdevices = NativeMediaPlayer.JniGetLocalDevices();

        if (TextUtils.isEmpty(localdevices)) {
            return list;
        }

        return asyncDevice(localdevices);
    }

    /**
     * Expects an object holding a "devices" array, and skips entries for which LocalDevice.parse
     * returns null. A JSON error is caught and the devices added so far are returned, so a missing
     * "devices" key gives an empty list.
     */
    protected List<LocalDevice> asyncDevice(String localdevices) {
        List<LocalDevice> list = new ArrayList();

        try {
            JSONObject jjdevices = new JSONObject(localdevices);
            JSONArray jadevices = jjdevices.getJSONArray("devices");

            for (int j=0; j < jadevices.length(); j++) {
                LocalDevice ld = LocalDevice.parse(jadevices.optJSONObject(j));
                if (null != ld) {
                    list.add(ld);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //创建handler
    class MyHandler extends Handler {

        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case SEARCHOVER:
                    // searchs is swapped for the worker's list here, on the main thread, before
                    // searchStatus reads its size.
                    searchs = (List<LocalDevice>) msg.obj;

                    if (searchs.size() < 1) {
                        animationDrawable.stop();
                        searchStatus(false);
                        ToastUtils.showToast(ShakeActivity.this, getResources().getString(R.string.findnodevice),0);
                    } else {
                        animationDrawable.stop();
                        searchStatus(true);
                    }

                    break;
                default:
                    animationDrawable.stop();
                    break;
            }
        }
    }
    /**
     * Shows the bar with the size of searchs formatted into shake_found_device, or hides it.
     */
    private void searchStatus(boolean isSearched) {
        if (isSearched) {
            mFindDeviceLayout.setVisibility(View.VISIBLE);
            deviceNum.setText(String.format(getString(R.string.shake_found_device), String.valueOf(searchs.size())));
        } else {
            mFindDeviceLayout.setVisibility(View.GONE);
        }
    }
}
