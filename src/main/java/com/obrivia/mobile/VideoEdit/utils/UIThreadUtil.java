package com.obrivia.mobile.VideoEdit.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread: at once when already there, otherwise posted to it.
 */
public class UIThreadUtil {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns. Elsewhere it runs later,
        // so callers cannot count on it having run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
