package com.obrivia.mobile.util;

import com.obrivia.mobile.MyApplication;

/**
 * Short toast with the application context, callable from any thread.
 */
public class ToastUtil {

    public static void show(String msg) {
        // Uses the application context, so no activity is held.
        com.obrivia.mobile.VideoEdit.utils.ToastUtil.show(MyApplication.getInstance(), msg);
    }
}
