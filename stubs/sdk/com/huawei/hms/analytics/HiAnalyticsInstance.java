// Stand-in for Huawei HMS analytics HiAnalyticsInstance: events are only logged, nothing is reported.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.analytics.type.ReportPolicy;

import java.util.HashSet;
import java.util.Set;

public class HiAnalyticsInstance {
    private final Set<ReportPolicy> mPolicies = new HashSet<>();

    HiAnalyticsInstance() {
    }

    public void setReportPolicies(Set<ReportPolicy> policies) {
        mPolicies.clear();
        mPolicies.addAll(policies);
    }

    public void onEvent(String eventId, Bundle params) {
        if (HiAnalyticsTools.sLogEnabled) {
            Log.d("HiAnalytics", "event " + eventId + " " + params);
        }
    }
}
