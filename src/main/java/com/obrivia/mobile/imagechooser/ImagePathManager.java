package com.obrivia.mobile.imagechooser;

import android.content.Context;

import java.io.File;

/**
 * Folder of the media thumbnails and of the copies of album picks.
 */
public class ImagePathManager {

    /**
     * Creates the imagechooser folder under the app cache on first use.
     */
    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "imagechooser");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
