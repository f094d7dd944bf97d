/*
 * Shows short or long toasts from any thread by posting them through UIThreadUtil.
 */
package com.obrivia.mobile.VideoEdit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {


    public static void show(final Context context, final CharSequence msg){
        // A null context, or null or empty text, is dropped without showing a blank toast.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        UIThreadUtil.runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * The resource id is not checked here, so a bad id fails only when the posted toast runs.
     */
    public static void show(final Context context, final int resId){
        if (context == null) {
            return;
        }
        UIThreadUtil.runOnUiThread(() -> Toast.makeText(context, resId, Toast.LENGTH_SHORT).show());
    }

    public static void longShow(final Context context, final CharSequence msg){
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        UIThreadUtil.runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());
    }
}
