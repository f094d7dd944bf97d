/*
 * Restarts a saved video wallpaper when this receiver gets a broadcast: it loads the stored
 * parameters through VideoParam and, only when the saved flag marks a video, starts VideoWallpaper
 * with the stored path and mute setting.
 */
package com.obrivia.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the video wallpaper that VideoWallpaper saved through VideoParam.
        VideoParam.loadParam(context);
        String videoPath = VideoParam.getVideoPath();
        boolean bIsVideo = VideoParam.getIsVideo();
        boolean isMute = VideoParam.getIsMute();
        if (bIsVideo) {
            // A failure to start is logged and swallowed, so the receiver still returns normally.
            try {
                VideoWallpaper.startWallPaper(context, videoPath, isMute, true);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
