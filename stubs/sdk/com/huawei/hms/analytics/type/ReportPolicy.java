// Stand-in for Huawei HMS analytics ReportPolicy.
package com.huawei.hms.analytics.type;

public enum ReportPolicy {
    ON_APP_LAUNCH_POLICY
}
