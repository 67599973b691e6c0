/*
 * Plays one local video file named in the intent and keeps its place across pause and resume.
 * onCreate wires the back button, the title and a MediaController, then starts playback. onPause
 * saves the current position in the position field and onResume seeks back to it, while the
 * completion listener resets it to 0 so a finished video is not restarted. onDestroy releases the
 * player.
 */
package com.xc.hdscreen.locavideoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.xc.hdscreen.R;

import java.io.File;

/**
 * Plays a local recording (extra "videoPath", an .mp4 under /p2p/video/) with play / pause / seek
 * controls; the title shows the device (extra "deviceName") and the file.
 */
public class VideoPlayerActivity extends Activity {

    private VideoView videoView;

    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String videoPath = getIntent().getStringExtra("videoPath");
        String deviceName = getIntent().getStringExtra("deviceName");

        setContentView(R.layout.activity_video_player);
        videoView = (VideoView) findViewById(R.id.video_view);
        findViewById(R.id.video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the file name goes in the title; "/p2p/video/a.mp4" with device "Cam" reads "Cam
        // a.mp4". A null path gives an empty name, and nothing is played.
        String name = videoPath == null ? "" : new File(videoPath).getName();
        ((TextView) findViewById(R.id.video_title)).setText(deviceName == null ? name : deviceName + "  " + name);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Without this reset, returning to the screen would seek to the old end position
                // and start the finished video again.
                position = 0;
            }
        });
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before pausing so that onResume can return to the same frame.
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A position of 0 (the video finished or had not advanced) leaves the view as it is.
        if (position > 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
