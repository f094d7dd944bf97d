/*
 * Previews a local video, taken from the serializable localPathBean extra, muted and looping in a
 * VideoView. loadData checks that the file exists, attaches a hidden MediaController and starts
 * playback, or shows a toast when the file is missing. onStop stops playback and onResume calls
 * start again on the same view.
 */
package com.obrivia.mobile.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.bean.LocalPathBean;

import java.io.File;

/**
 * 闹钟预览
 */
public class PreAlarmClockActivity extends BaseActivity {


    private VideoView videoview;
    /**
     * Attached as the view's playback controller but kept hidden, so no on-screen controls appear.
     */
    private MediaController mediaController;

    private LocalPathBean localPathBean;




    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_alarm_clock;
    }

    @Override
    protected void initUI() {
        videoview=findViewById(R.id.videoview);
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void loadData() {
        localPathBean=(LocalPathBean) getIntent().getSerializableExtra("localPathBean");
        mediaController = new MediaController(this);
        mediaController.setVisibility(View.GONE);
        // Only an existing file is played; otherwise nothing is loaded into the view.
        File file = new File(localPathBean.getPath());
        if (file.exists()) {
            videoview.setVideoPath(file.getAbsolutePath());
            videoview.setMediaController(mediaController);
            mediaController.setMediaPlayer(videoview);
            videoview.requestFocus();
            videoview.start();
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Setting both channels to zero mutes the preview once the player is prepared.
                    mediaPlayer.setVolume(0, 0);
                }
            });


            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The first completion restarts playback by hand and turns on looping, so
                    // later passes repeat without reaching this listener again.
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });
        } else {
            Toast.makeText(PreAlarmClockActivity.this, "文件不存在", Toast.LENGTH_LONG).show();
        }

    }



    @Override
    protected void onStop() {
        super.onStop();
        if (videoview != null) {
            // Releases the player when the screen is no longer visible.
            videoview.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoview != null) {
            videoview.start();
        }
    }
}
