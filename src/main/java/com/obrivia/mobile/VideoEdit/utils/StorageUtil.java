package com.obrivia.mobile.VideoEdit.utils;

import android.content.Context;

import com.obrivia.mobile.Constants;

import java.io.File;

/**
 * Working folder of the video editor (PC-synced videos, trimmed and cropped output); emptied at each start.
 */
public class StorageUtil {

    /**
     * Creates the video_edit folder under the app cache on first use and returns its absolute
     * path.
     */
    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "video_edit");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void clearCacheDir(Context context) {
        // Goes through getCacheDir, so the folder exists before it is emptied.
        Constants.deletePath(getCacheDir(context), false);
    }
}
