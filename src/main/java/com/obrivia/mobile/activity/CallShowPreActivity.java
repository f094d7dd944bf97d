/*
 * Previews a locally stored video, muted and looping, and lets the user apply it as the
 * incoming-call video. loadData reads localpath and videoview, which initUI sets, so it must run
 * after initUI. Applying needs four permissions and roles; with all of them it stores the path
 * through VideoParam, starts CallListenerService, writes the on flag to SpUtil and closes. If any
 * one is missing, SetPermissionActivity opens instead. setMyRingtone separately registers a file
 * in MediaStore as an audio ringtone and makes it the default.
 */
package com.obrivia.mobile.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.obrivia.mobile.R;
import com.obrivia.mobile.VideoEdit.BaseActivity;
import com.obrivia.mobile.VideoEdit.utils.WindowUtil;
import com.obrivia.mobile.VideoParam;
import com.obrivia.mobile.service.CallListenerService;
import com.obrivia.mobile.util.SpUtil;
import com.obrivia.mobile.util.ToastUtil;

import java.io.File;

public class CallShowPreActivity extends BaseActivity {
    private String localpath;
    private VideoView videoview;
    private MediaController mediaController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_show_pre;
    }

    @Override
    protected void loadData() {
        // The controller is hidden so the preview shows no playback controls, but it is still
        // wired to the view below.
        mediaController = new MediaController(this);
        mediaController.setVisibility(View.GONE);
        // localpath comes from the "localpath" extra; if that extra is absent it is null, and the
        // File constructor throws NullPointerException.
        File file = new File(localpath);
        if (file.exists()) {
            videoview.setVideoPath(file.getAbsolutePath());
            videoview.setMediaController(mediaController);
            mediaController.setMediaPlayer(videoview);
            videoview.requestFocus();
            videoview.start();
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Setting both channels to 0 mutes the preview without stopping it.
                    mp.setVolume(0f, 0f);
                }
            });
            // At the end of the first pass the player is restarted and looping is turned on, so
            // later passes repeat without another completion callback.
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 重新播放
                    mp.start();
                    mp.setLooping(true);
                }
            });
        } else {
            // A missing file only shows a toast; the activity stays open with an empty video view.
            Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // videoview is assigned in initUI, so this check covers a stop that happens before initUI
        // has run.
        if (null != videoview) {
            videoview.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != videoview) {
            videoview.start();
        }
    }

    @Override
    protected void initUI() {
        localpath = getIntent().getStringExtra("localpath");
        videoview = findViewById(R.id.videoview);
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four conditions must hold: the answer-calls permission, overlay permission,
                // being the default phone app and the read-contacts permission. Failing any one of
                // them opens SetPermissionActivity, and this screen stays open.
                int result = ContextCompat.checkSelfPermission(CallShowPreActivity.this, Manifest.permission.ANSWER_PHONE_CALLS);
                if (result == PackageManager.PERMISSION_GRANTED && Settings.canDrawOverlays(CallShowPreActivity.this) && WindowUtil.isDefaultPhoneCallApp(CallShowPreActivity.this) && ContextCompat.checkSelfPermission(CallShowPreActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    // Stored parameters are loaded with this context before the new path is set on
                    // them.
                    VideoParam.loadParam(CallShowPreActivity.this);
                    VideoParam.setCallShowVideoPath(localpath);
                    Intent intent = new Intent(CallShowPreActivity.this, CallListenerService.class);
                    startService(intent);
                    // The value 1 under "call_show_off_on" records that the call-show feature is
                    // switched on.
                    SpUtil.getInstance().setIntValue("call_show_off_on", 1);
                    ToastUtil.show("设置成功");
                    finish();
                } else {
                    Intent intent = new Intent(CallShowPreActivity.this, SetPermissionActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 设置来电铃声
     */
    public void setMyRingtone(String path) {
        try {
            File sdFile = new File(path);
            ContentValues values = new ContentValues();
            // The row marks the file only as a ringtone, not as a notification, alarm or music,
            // and uses the file name as its title.
            values.put(MediaStore.MediaColumns.DATA, sdFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, sdFile.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // The content URI is picked from the file path, so the row goes into the MediaStore
            // table that matches the file's storage location.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdFile.getAbsolutePath());
            Uri newUri = this.getContentResolver().insert(uri, values);
            // The URI of the newly inserted row becomes the system's default ringtone.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(getApplicationContext(), "设置来电铃声成功！", Toast.LENGTH_SHORT).show();
            System.out.println("setMyRingtone()-----铃声");
            finish();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
