// Stand-in for Huawei HMS analytics HiAnalyticsInstance: events are only logged, nothing is reported.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.analytics.type.ReportPolicy;

import java.util.Set;

public class HiAnalyticsInstance {
    HiAnalyticsInstance() {
    }

    public void setReportPolicies(Set<ReportPolicy> policies) {
    }

    public void onEvent(String eventId, Bundle params) {
        if (HiAnalyticsTools.sLogEnabled) {
            Log.d("HiAnalytics", "event " + eventId + " " + params);
        }
    }
}
