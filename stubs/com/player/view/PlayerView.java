// Stand-in for the player SDK's base render view: a plain View that keeps one com.player.action.Player
// per shown device, takes the screens' calls, reports the states they wait for through
// PageListener (always on the main thread) and draws a plain frame per window. No video is decoded;
// snapshots and recordings are small files written by the native player stand-in into the app's
// media folders (FileManager.getMediaVideoDir(1) pictures, (2) recordings).
package com.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gzch.lsplat.work.file.FileManager;
import com.gzch.lsplat.work.mode.EqupInfo;
import com.gzch.lsplat.work.mode.ImageInfo;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.Player;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class PlayerView extends View implements Player.Callback {

    public interface PageListener {
        void addClick();

        void stream(int stream);

        void isRecording(boolean isRecording);

        void chooseIsPlaying(int onPlay);

        void volume(boolean isOpen);

        void favoritesStatus(boolean isFavorites);

        void record(ImageInfo imageInfo);

        void takePhoto(ImageInfo imageInfo);

        void playbackTime(Calendar startTime);

        void playNum(int currentShow, int nMax);

        void playScreenSize(int count);

        void playbackAllTime(List<TVideoFile> videoFiles);

        void playCheckError(EqupInfo device);

        void allPlayStatus(boolean allScreenHasPlay);

        void talkStatus(boolean isTalking);
    }

    protected final Handler main = new Handler(Looper.getMainLooper());
    protected final List<Player> players = new ArrayList<>();
    protected PageListener listener;
    protected int chosen = 0;
    protected boolean autoConnect = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(cellAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleTap(cellAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (steer(vx, vy)) {
                    return true;
                }
                if (Math.abs(vx) > Math.abs(vy)) {
                    fling(vx < 0);
                }
                return true;
            }
        });
    }

    /** Playing state: only a playing window can record, capture, switch stream or talk. */
    public static boolean checkPlaying(int onPlay) {
        return onPlay == Player.STATE_PLAYING;
    }

    /** Idle state: nothing runs in the chosen window, so closing it means reconnecting. */
    public static boolean checkDefault(int onPlay) {
        return onPlay == Player.STATE_NONE || onPlay == Player.STATE_ERROR || onPlay == Player.STATE_CLOSED;
    }

    // ---------------------------------------------------------------- what a subclass lays out

    /** Windows per page and the first player index shown. */
    protected abstract int columns();

    protected abstract int firstShown();

    protected abstract boolean isPlaybackView();

    protected void tap(int cell) {
        int index = firstShown() + cell;
        if (cell < 0 || index >= players.size()) {
            if (listener != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.addClick();
                    }
                });
            }
            return;
        }
        chosen = index;
        reportChosen();
        invalidate();
    }

    protected void doubleTap(int cell) {
        tap(cell);
    }

    protected void fling(boolean next) {
    }

    /** A swipe with this speed: true when it steered the chosen window's camera (PTZ) instead of paging. */
    protected boolean steer(float vx, float vy) {
        return false;
    }

    // ---------------------------------------------------------------- calls of the screens

    public void setPageListener(PageListener listener) {
        this.listener = listener;
    }

    /**
     * The chosen devices join the view: they take the windows after those it holds (its empty
     * windows first, then new pages), and what plays stays as it is. The choosers leave out what
     * already plays, so an empty choice changes nothing.
     */
    public void setResource(List<EqupInfo> devices) {
        if (devices != null) {
            for (EqupInfo d : devices) {
                if (d != null) {
                    players.add(new Player(d, isPlaybackView(), this));
                }
            }
        }
        playShown();
        reportChosen();
        reportPages();
        invalidate();
    }

    public List<EqupInfo> getPlayerDevices() {
        List<EqupInfo> list = new ArrayList<>();
        for (Player p : players) {
            list.add(p.getDevice());
        }
        return list;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /** 0 main (HD), 1 sub (SD), 2 fluent. */
    public void switchStream(int stream) {
        Player p = choose();
        if (p == null || !checkStreamAble(stream)) {
            return;
        }
        p.stream = stream;
        if (checkPlaying(p.getState())) {
            p.play();
        }
        reportChosen();
    }

    public boolean checkStreamAble(int stream) {
        Player p = choose();
        if (p == null) {
            return false;
        }
        EqupInfo d = p.getDevice();
        return stream >= 0 && stream <= NativeMediaPlayer.JniGetdevieInfo(d.getEqupId(), d.getLocaleDeviceIp());
    }

    public void playAll() {
        playShown();
    }

    public void closeAll() {
        closePlayers();
    }

    /** Closes the chosen window, or reconnects it when nothing runs there. */
    public void closePlayChoose() {
        Player p = choose();
        if (p == null) {
            return;
        }
        if (checkDefault(p.getState())) {
            p.play();
        } else {
            stopRecord(p);
            p.close();
        }
    }

    public void clear() {
        closePlayers();
        players.clear();
        chosen = 0;
        reportChosen();
        reportPages();
        invalidate();
    }

    public void volume() {
        Player p = choose();
        if (p == null) {
            return;
        }
        p.soundOn = !p.soundOn;
        reportChosen();
    }

    public void takePhoto() {
        final Player p = choose();
        if (p == null || !checkPlaying(p.getState())) {
            return;
        }
        long now = System.currentTimeMillis();
        String dir = FileManager.getMediaVideoDir(FileManager.MEDIA_PICTURE);
        String name = fileName(p, now) + ".jpeg";
        if (NativeMediaPlayer.JniCaptureFrame(p.getDevice().getEqupId(), p.channel(), dir + name) == 0) {
            final ImageInfo info = new ImageInfo(1, dir, name, dir + name, null, now, title(p), playMode(p));
            if (listener != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.takePhoto(info);
                    }
                });
            }
        }
    }

    /** Starts or stops recording the chosen window. */
    public void record() {
        Player p = choose();
        if (p == null) {
            return;
        }
        if (p.recordStart != 0) {
            stopRecord(p);
        } else if (checkPlaying(p.getState())) {
            p.recordStart = System.currentTimeMillis();
        }
        reportChosen();
    }

    public void hvChanged(int orientation) {
        requestLayout();
        invalidate();
    }

    // ---------------------------------------------------------------- player callbacks

    @Override
    public void changed(Player player) {
        main.post(new Runnable() {
            @Override
            public void run() {
                reportChosen();
                invalidate();
            }
        });
        if (autoConnect && player.getState() == Player.STATE_ERROR) {
            final Player p = player;
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (autoConnect && players.contains(p) && p.getState() == Player.STATE_ERROR) {
                        p.play();
                    }
                }
            }, 5000);
        }
    }

    @Override
    public void checkError(final Player player) {
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.playCheckError(player.getDevice());
                }
            });
        }
    }

    // ---------------------------------------------------------------- helpers

    protected Player choose() {
        return chosen >= 0 && chosen < players.size() ? players.get(chosen) : null;
    }

    protected int shownCount() {
        return columns() * columns();
    }

    protected void playShown() {
        int first = firstShown();
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            boolean shown = i >= first && i < first + shownCount();
            if (shown && !checkPlaying(p.getState()) && p.getState() != Player.STATE_LOADING) {
                p.play();
            } else if (!shown && !checkDefault(p.getState())) {
                stopRecord(p);
                p.close();
            }
        }
    }

    protected void closePlayers() {
        for (Player p : players) {
            stopRecord(p);
            if (!checkDefault(p.getState())) {
                p.close();
            }
        }
    }

    protected void stopRecord(Player p) {
        if (p.recordStart == 0) {
            return;
        }
        long start = p.recordStart;
        p.recordStart = 0;
        String dir = FileManager.getMediaVideoDir(FileManager.MEDIA_VIDEO);
        String base = fileName(p, start);
        if (NativeMediaPlayer.JniWriteRecord(p.getDevice().getEqupId(), p.channel(), dir + base + ".mp4",
                System.currentTimeMillis() - start) == 0) {
            NativeMediaPlayer.JniCaptureFrame(p.getDevice().getEqupId(), p.channel(), dir + base + ".jpeg");
            final ImageInfo info = new ImageInfo(2, dir, base + ".mp4", dir + base + ".jpeg", dir + base + ".mp4",
                    start, title(p), playMode(p));
            if (listener != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.record(info);
                    }
                });
            }
        }
    }

    /** Media file names: <shown name>_<millis>_<play mode>, the form the local media scan (cmd 2060) reads. */
    private String fileName(Player p, long millis) {
        return String.valueOf(title(p)).replace('/', '-') + "_" + millis + "_" + playMode(p);
    }

    private static String title(Player p) {
        EqupInfo d = p.getDevice();
        String name = d.getChannelName();
        return name == null || name.isEmpty() ? d.getDeviceName() : name;
    }

    /** 1 live, 2 playback, 3 panoramic. */
    protected int playMode(Player p) {
        return p.isPlayback() ? 2 : 1;
    }

    /** Sends the chosen window's state and the page's overall state to the listener. */
    protected void reportChosen() {
        if (listener == null) {
            return;
        }
        final Player p = choose();
        final int state = p == null ? Player.STATE_NONE : p.getState();
        boolean all = false;
        int first = firstShown();
        for (int i = first; i < Math.min(players.size(), first + shownCount()); i++) {
            all = true;
            if (!checkPlaying(players.get(i).getState())) {
                all = false;
                break;
            }
        }
        final boolean allPlaying = all;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.chooseIsPlaying(state);
                listener.allPlayStatus(allPlaying);
                if (p != null) {
                    listener.stream(p.stream);
                    listener.volume(p.soundOn);
                    listener.isRecording(p.recordStart != 0);
                    listener.favoritesStatus(p.favorite);
                    listener.talkStatus(p.talking);
                    if (p.isPlayback() && checkPlaying(state)) {
                        listener.playbackAllTime(p.getRecords());
                        listener.playbackTime(p.getPosition());
                    }
                }
            }
        });
    }

    protected void reportPages() {
    }

    private int cellAt(float x, float y) {
        int n = columns();
        if (getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        int col = (int) (x * n / getWidth());
        int row = (int) (y * n / getHeight());
        return Math.min(n - 1, row) * n + Math.min(n - 1, col);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** A plain frame per window: border, device name and state. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        int n = columns();
        float w = getWidth() / (float) n;
        float h = getHeight() / (float) n;
        paint.setTextSize(Math.max(12, h / 10));
        for (int cell = 0; cell < n * n; cell++) {
            int index = firstShown() + cell;
            float left = cell % n * w;
            float top = cell / n * h;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(index == chosen ? Color.rgb(20, 158, 249) : Color.DKGRAY);
            canvas.drawRect(left + 1, top + 1, left + w - 1, top + h - 1, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            if (index < players.size()) {
                Player p = players.get(index);
                canvas.drawText(title(p), left + 8, top + paint.getTextSize() + 4, paint);
                canvas.drawText(stateText(p.getState()), left + 8, top + h / 2, paint);
            } else {
                canvas.drawText("+", left + w / 2, top + h / 2, paint);
            }
        }
    }

    private static String stateText(int state) {
        switch (state) {
            case Player.STATE_LOADING:
                return "...";
            case Player.STATE_PLAYING:
                return "\u25B6";
            case Player.STATE_ERROR:
                return "!";
            default:
                return "";
        }
    }
}
