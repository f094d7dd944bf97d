package com.obrivia.mobile.VideoEdit.utils;

import android.content.Context;

import java.io.File;

/**
 * Working folder of the video editor (PC-synced videos, trimmed and cropped output); emptied at each start.
 */
public class StorageUtil {

    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "video_edit");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void clearCacheDir(Context context) {
        File[] files = new File(getCacheDir(context)).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
