/*
 * Plays a local video file whose path arrives in the "imagePath" extra. Playback starts once the
 * player is prepared, and the screen closes at once if the file does not exist.
 */
package com.ralvaren.activity.more.camera;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;

import java.io.File;

public class LocalRecordPlay extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_local_record);

        publicBack(this);
        titleStyle("gone");
        initVideoView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and releases the player when the screen goes away.
        videoView.stopPlayback();
        videoView.suspend();
    }

    private void initVideoView() {
        videoView =  findViewById(R.id.videoview);
        Bundle bundle = this.getIntent().getExtras();
        // The intent must carry extras with "imagePath"; the value is used as a plain file path.
        String imagePath = bundle.getString("imagePath");
        File videoPath = new File(imagePath);

        // For a missing file the screen shows a toast and finishes. The return keeps the player
        // from being set up.
        if (!videoPath.exists()) {
            Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoView.setVideoPath(videoPath.getAbsolutePath());

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p1) {
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p1) {
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p1, int p2, int p3) {
                // Returning false leaves the error to VideoView's default handling.
                return false;
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer p1, int p2, int p3) {
                // Returning false marks info events as not handled.
                return false;
            }
        });
    }

}
