// Stand-in for the player SDK's demo player window (its renderer): opens the demo stream through the
// native player stand-in and draws a placeholder frame; no video is decoded.
package com.pellarel.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gzch.lsplat.work.file.FileManager;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player window of the demo devices: opens a demo device's stream by its name through the native
 * player, reports loading / success / error / close to its listener, keeps a snapshot of the demo
 * in the cache folder (the demo list shows it) and draws the picture area with the chosen VR mode.
 */
public class DemoPlayView extends FrameLayout {

    public interface DemoPlayListener {
        void loading();

        void playSuccess();

        /** type 1: the stream could not be opened; error is the device's code. */
        void error(int type, int error, Object msg);

        void close();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ImageView centerImage;
    private DemoPlayListener listener;
    private volatile boolean playing = false;
    private volatile boolean connecting = false;
    private volatile int session = 0;
    private int vrMode = 0;
    private String deviceName;
    private boolean isVR;
    private String streamType;

    public DemoPlayView(Context context) {
        this(context, null);
    }

    public DemoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        centerImage = new ImageView(context);
        addView(centerImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setDemoPlayListener(DemoPlayListener listener) {
        this.listener = listener;
    }

    /** The icon shown in the middle while nothing plays. */
    public void setCenterImage(int resId) {
        centerImage.setImageResource(resId);
    }

    public boolean isPlayer() {
        return playing;
    }

    public void setVRMode(int mode) {
        vrMode = mode;
        postInvalidate();
    }

    public void hvChanged(int orientation) {
        requestLayout();
        postInvalidate();
    }

    /**
     * Opens the demo device's stream; blocks until the device answers, so callers run it off the
     * main thread.
     */
    public void startPlay(String deviceName, boolean isVR, String streamType) {
        this.deviceName = deviceName;
        this.isVR = isVR;
        this.streamType = streamType;
        final int my = ++session;
        connecting = true;
        if (listener != null) {
            listener.loading();
        }
        int code;
        try {
            JSONObject req = new JSONObject();
            req.put("cmd", "cmd_play_live_video");
            req.put("device_name", deviceName == null ? "" : deviceName);
            req.put("channels", new JSONArray().put(0));
            req.put("stream_type", new JSONArray().put(streamType));
            code = new JSONObject(NativeMediaPlayer.JniDeviceRequest("", req.toString(), false)).optInt("code", -1);
        } catch (JSONException e) {
            code = -1;
        }
        if (my != session) {
            // closed while connecting
            return;
        }
        connecting = false;
        if (code != 0) {
            playing = false;
            showCenter(true);
            if (listener != null) {
                listener.error(1, code, deviceName);
            }
            return;
        }
        playing = true;
        showCenter(false);
        // the demo list shows this picture for the device
        NativeMediaPlayer.JniCaptureFrame(deviceName, 0, FileManager.getCacheFileDir() + deviceName + ".jpeg");
        if (listener != null) {
            listener.playSuccess();
        }
    }

    /** Another stream of the same device: the current one closes and the new one opens. */
    public void switchStream(final String deviceName, final boolean isVR, final String streamType) {
        stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                startPlay(deviceName, isVR, streamType);
            }
        }).start();
    }

    /** Opens the last device again with its last stream. */
    public void reConnect() {
        if (deviceName == null) {
            return;
        }
        switchStream(deviceName, isVR, streamType);
    }

    public void closePlay() {
        if (stop() && listener != null) {
            listener.close();
        }
    }

    /** Ends the current stream; true when one was playing or connecting. */
    private boolean stop() {
        boolean was = playing || connecting;
        session++;
        playing = false;
        connecting = false;
        showCenter(true);
        return was;
    }

    private void showCenter(final boolean show) {
        main.post(new Runnable() {
            @Override
            public void run() {
                centerImage.setVisibility(show ? View.VISIBLE : View.GONE);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        if (!playing) {
            return;
        }
        paint.setColor(Color.DKGRAY);
        float inset = isVR ? Math.min(getWidth(), getHeight()) / 10f : 0;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(14, getHeight() / 16f));
        canvas.drawText(deviceName + (isVR ? " VR " + vrMode : "") + " " + streamType, 16, paint.getTextSize() + 8, paint);
    }
}
