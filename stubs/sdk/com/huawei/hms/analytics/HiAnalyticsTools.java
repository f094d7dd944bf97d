// Stand-in for Huawei HMS analytics HiAnalyticsTools: turns on the SDK's own log.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    static boolean sLogEnabled;

    public static void enableLog() {
        sLogEnabled = true;
    }
}
