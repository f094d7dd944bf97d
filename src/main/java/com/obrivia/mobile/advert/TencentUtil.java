package com.obrivia.mobile.advert;

import android.util.Log;

/**
 * GDT ad SDK set-up helper.
 */
public class TencentUtil {
    private static final String TAG = "TencentUtil";

    /**
     * The image loader user-agent step of the GDT set-up; the app loads no images through that loader, so it only logs.
     */
    public static void setAQueryImageUserAgent() {
        Log.d(TAG, "setAQueryImageUserAgent");
    }
}
