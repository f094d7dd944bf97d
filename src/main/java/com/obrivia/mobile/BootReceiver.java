package com.obrivia.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the same config.json path that AppConfig uses, built from the app files directory.
        String configPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + AppConfig.CONFIG_FILE_NAME;
        String content = Constants.ReadFile(configPath);
        JSONObject configJson = Constants.safeParseJsonObject(content);
        String videoPath = Constants.safeGetJsonString(configJson, "video_path");
        boolean bIsVideo = Constants.safeGetJsonBoolean(configJson, "is_video");
        boolean isMute = Constants.safeGetJsonBoolean(configJson, "is_mute");
        // Restarts the video wallpaper only when is_video is true; an absent file or key reads as
        // false and does nothing.
        if (bIsVideo) {
            try {
                VideoWallpaper.startWallPaper(context, videoPath, isMute, true);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
