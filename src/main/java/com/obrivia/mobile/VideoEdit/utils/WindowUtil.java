/*
 * Reports whether this app is currently the device's default phone dialer.
 */
package com.obrivia.mobile.VideoEdit.utils;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

public class WindowUtil {
    public static boolean isDefaultPhoneCallApp(Context context) {
        // The default-dialer lookup needs Android 6 (M), so older versions always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // A missing service or no default dialer also yields false, which avoids calling
            // equals on null.
            if (telecomManager == null || telecomManager.getDefaultDialerPackage() == null) {
                return false;
            }
            return telecomManager.getDefaultDialerPackage().equals(context.getPackageName());
        } else {
            return false;
        }
    }
}
