// Stand-in for Huawei HMS analytics HiAnalytics: hands out the one analytics instance.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    private static HiAnalyticsInstance sInstance;

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HiAnalyticsInstance();
        }
        return sInstance;
    }
}
